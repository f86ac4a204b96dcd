/*
 * Draws a progress bar on an AWT Canvas as a 3D frame holding a filled bar whose length tracks
 * Position. setBounds works out how many steps fit the width. setPosition clamps the value into
 * Min..Max and maps it to one of those steps. Each change redraws the canvas at once through an
 * offscreen image instead of waiting for a paint request.
 */
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;

/**
 * Max and Min bound Position; Max must differ from Min, or setPosition divides by zero for an
 * in-range value.
 */
public class Progress extends Canvas{
    //--- Properties ---
    public int Max = 100;
    public int Min = 0;
    public int Position = 0;
    //--- private Vars. ---
    private int xOffset = 10, yOffset = 10;
    /**
     * Drawing geometry in pixels: barWidth plus delta sets the width of one step.
     */
    private int barHigh = 30, barWidth = 15, delta = 2;
    /**
     * numOfBars is the number of filled steps, from 0 to totalNumOfBars, which setBounds
     * recomputes.
     */
    private int numOfBars = 0, totalNumOfBars = 10;
    //--- public Vars. ----
    public Color m_colProg = Color.blue;
    private Image offscreen;
    //--- instance vars. ---
    public Color m_colBG = Color.white;
    public Color m_colBorder = Color.gray;
    public Color m_colInset = Color.white;
    public Color m_colPanelBG = Color.lightGray;
    public Color m_colLine = Color.black;
    //--- Constructor ---
    public Progress(int min,int max){
        //initialize
        super();
        Max = max;
        Min = min;
    }//Constructor
    //--- setPosition ---
    public void setPosition(int pos){
        // Out-of-range positions are clamped, so 150 with Max 100 fills every step.
        if(pos<Min){
             Position = Min;
             numOfBars = 0;
        }else if(pos>Max){
             Position = Max;
             numOfBars = totalNumOfBars;
        }else{
            Position = pos;
            // Example: 10 steps, Min 0, Max 100, pos 55 gives 550 / 100 = 5 filled steps, because
            // integer division rounds down.
            numOfBars = (totalNumOfBars*(pos-Min)/(Max-Min));
        }//if
        // Calls the no-argument update below directly, which redraws immediately.
        update();
    }//setPosition
    public int getPosition(){return Position;}
    //--- setMaximum ---
    public void setMaximum(int i){Max = i;}
    public int getMaximum(){return Max;}
    //--- setMinimum ---
    public void setMinimum(int i){Min = i;}
    public int getMinimum(){return Min;}
    //--- paint ---
    public void paint(Graphics g){
        // Both outer rectangles use the full size, offset by one pixel, to form a two-tone border.
        Dimension d = getSize();
        g.setColor(m_colBorder);
        g.drawRect(0, 0, d.width - 3, d.height - 3);
        g.setColor(m_colInset);
        g.drawRect(1, 1, d.width - 3, d.height - 3);
        g.setColor(m_colPanelBG);
        //get 3-D effect by drawing side between the two rects
        g.draw3DRect(xOffset, yOffset,d.width - 2*xOffset - 1, barHigh, false);
        g.draw3DRect(xOffset + 1, yOffset+1,d.width - 2*xOffset - 3, barHigh - 2, false);
        g.drawRect(xOffset + 2, yOffset + 2, d.width - 2*xOffset - 5, barHigh - 4);
        //draw left an top line (in black)
        g.setColor(m_colLine);
        g.drawLine(xOffset + 2,yOffset + 2,-xOffset + d.width - 4,yOffset + 2);
        g.drawLine(xOffset + 2,yOffset + 2,xOffset + 2,yOffset + barHigh - 3);
        updateSolidbar(g);
    }//paint
    //---updateSolidbar  ---
    public void updateSolidbar(Graphics g){
        Dimension d = getSize();
        g.setColor(getBackground());
        g.fillRect(xOffset + 4,yOffset + 4 ,d.width - 2*xOffset - 6, barHigh - 7);
        g.fillRect(xOffset + 4,yOffset + 4,d.width - 2*xOffset - 6, barHigh - 7);
        g.setColor(m_colProg);
        // Example: width 200 and 5 of 10 steps gives (200 - 26) * 5 / 10 = 87 filled pixels.
        int part = (d.width - 2*xOffset - 6)*numOfBars/totalNumOfBars;
        g.fillRect(xOffset + 4, yOffset + 4, part , barHigh - 7);
    }//updateSolidbar
    //--- update ---
    public void update(){
        Dimension d = getSize();
        try{
            // With zero size no image is created; the null offscreen then throws, and the catch
            // below skips the drawing.
            if((offscreen == null && d.width > 0 && d.height > 0)){
                offscreen = createImage(d.width, d.height);
            }
            Graphics offgraphics = offscreen.getGraphics();
            Graphics g = getGraphics();
            offgraphics.clipRect(0, 0, d.width, d.height);
            offgraphics.setFont(getFont());
            offgraphics.setColor(getBackground());
            offgraphics.fillRect(0, 0, d.width, d.height);
            offgraphics.setColor(g.getColor());
            paint(offgraphics);
            //copy it into the graphics window
            g.clipRect(0, 0, d.width, d.height);
            g.drawImage(offscreen, 0, 0, this);
            offgraphics.dispose();
            g.dispose();
         }catch(Exception e) {
            // drawing is skipped while the component cannot be painted
         }
    }//update
    public void setBounds(int x,int y,int w,int h ){
        super.setBounds(x,y,w,h);
        // Example: width 200 gives (200 - 20 - 5) / 17 = 10 steps; at least one step is kept so
        // setPosition never divides by zero here.
        totalNumOfBars = Math.max(1, (w - 2*xOffset - 5)/(barWidth + delta));
        if(w>0 && h>0){
            offscreen = createImage(w,h);
        }//if
        update();
    }//setBounds
    public Dimension getPreferredSize(){return getMinimumSize();}
    public Dimension getMinimumSize(){
        // 40 by 50 pixels: room for one step inside the offsets.
        return new Dimension(xOffset*2 + barWidth,yOffset*2 + barHigh);
    }//getMinimumSize
}//end Progress Class
