/*
 * Sends a batch of serialized operations to a servlet in one HTTP request and then reads the
 * replies on its own thread. Each startOp call opens the connection on first use, records a
 * PendingOp in pending and writes the op id and arguments to the object stream. Starting the
 * thread runs run(), which closes the request body, checks the reply's content type, matches the
 * leading reply records to the pending ops in order and hands each result to its requestor. Any
 * records after those are forwarded to the controller as asynchronous responses. The shared status
 * field gates every step; terminate() may set it from another thread, and the controller always
 * receives responseFinished with the final value.
 */
import com.ms.security.PermissionID;
import com.ms.security.PolicyEngine;
import com.sun.portal.netmail.protocol.Controller;
import com.sun.portal.netmail.protocol.Request;
import com.sun.portal.netmail.protocol.Requestor;
import com.sun.portal.netmail.security.AppletSecurityCalls;
import com.sun.portal.netmail.security.SecurityCall;

import java.applet.Applet;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.net.URL;
import java.net.URLConnection;
import java.util.Vector;

public class DataRequest extends Thread implements Request {
    /**
     * Servlet URL the request is POSTed to; left null by the NOOP constructor, whose status keeps
     * openConnection from ever running.
     */
    protected URL servlet;

    protected int getContentLength() {
        return connection.getContentLength();
    }

    public DataRequest(Controller controller, URL serverURL) {
        this.controller = controller;
        servlet = serverURL;
    }
    
    /**
     * Starts in NOOP, so startOp and run return at once and no connection is made.
     */
    public DataRequest(Controller controller) {
        this.controller = controller;
        status = NOOP;
    }
    
    /**
     * When set, connecting first asks the applet security layer for CONNECT permission.
     */
    public static boolean local = false;
    protected String getContentType() {
        return connection.getContentType();
    }
    
    /**
     * Ignored unless status is SUCCESS. Each call adds its PendingOp before writing the opId and
     * then the args, and run() expects replies in that same order.
     */
    public void startOp(Requestor req, int opId, Serializable[] args) {
   
        if (status != SUCCESS) {
	    return;
	}

        openConnection();
        if (status != SUCCESS) {
            return;
        }
        try {
            PendingOp op = new PendingOp(this, req, opId, args);
	    pending.addElement(op);
            output.writeInt(opId);
            output.writeObject(args);
        }
        catch (IOException e) {
	    e.printStackTrace();
            status = FAILED;
        }
    }

    public void startOp(Requestor req, int opId, Serializable arg) {
        startOp(req, opId, new Serializable[] { arg });
    }

    public void run() {
        InputStream in = null;

        try {
            if (status != SUCCESS || output == null) {
	        return;
            }

            // The permission method is invoked reflectively with a null receiver, so it must be
            // static. A forbidden-target failure becomes NOTALLOWED; any other exception is
            // printed and the request goes on.
            if (local) {
                try {
                    SecurityCall call = AppletSecurityCalls.askPermission(AppletSecurityCalls.CONNECT);
                    if (AppletSecurityCalls.OTHER != call.getVendor()) {
                        try {
                            call.getMethod().invoke(null, call.getArgs());
                        } catch (Exception e) {
                            if (AppletSecurityCalls.isForbiddenTargetException(e)) {
                                throw new SecurityException(e.toString());
                            }
                            else {
                                throw e;
                            }
                        }
                    }
                } catch (SecurityException se) {
                    status = NOTALLOWED;
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Closing the output ends the request body, so the reply is read only after this.
            output.close();

            in = getInputStream();

            // We might have been terminated in the meantime.
            if (status == TERMINATED) {
                return;
            }

            String contentType = getContentType();

            if (contentType != null
            && contentType.toLowerCase().startsWith("application/x-netmail-data")) {
                
                int length =  getContentLength();

                // URLConnection reports -1 as the length when the server sends none.
                controller.responseStarted(this, length);
                input = new ObjectInputStream(
                    new ReplyStream(this, in));

                try {
                    // Replies must come back in the order the ops were written; a different opId
                    // raises IOException and ends in FAILED.
                    for (int i = 0; i < pending.size(); i++) {
                        if (status == TERMINATED) {
                            return;
                        }
                        PendingOp op = (PendingOp) pending.elementAt(i);

                        int opId = input.readInt();

                        if (opId != op.opId) {
                            throw new IOException("opId mismatch: " 
                                + opId + " != " + op.opId);
                        }

                        Serializable[] args =
                            (Serializable[]) input.readObject();
                        op.requestor.opCompleted(controller, opId, op.args, args);
                    }

                    // Records beyond the pending replies go to the controller until EOFException
                    // ends the stream. An EOF inside the loop above also ends here, with status
                    // unchanged.
                    for (;;) {
                        if (status == TERMINATED) {
                            return;
                        }
                        int opId = input.readInt();
                        Serializable[] args =
                            (Serializable[]) input.readObject();
                    
                        controller.asyncResponse(opId, args);
                    }
                }
                catch (EOFException eof) {
                    // end of the response stream
                }
            }
            else if (contentType != null
                 && contentType.toLowerCase().startsWith("application/x-netmail-timeout")) {
                status = TIMEOUT;
            } 
            else if (contentType != null
                && contentType.toLowerCase().startsWith("application/x-netmail-error")) {
                // The error body is echoed to standard output one character at a time.
                status = FAILED;
                int ch;
                while ((ch = in.read()) != -1) {
                    System.out.print((char) ch);
                }
            } 
            else {
                status = BADRESPONSE;
            }
        }   
        catch (ClassNotFoundException e) {
            System.out.println("Request: " + e);
            status = FAILED;
        }
        catch (IOException ioe) {
            // terminate() closes the streams, so an IOException after it is not logged and does
            // not replace TERMINATED.
            if (status != TERMINATED) {
                System.out.println("Request: " + ioe);
                status = FAILED;
            }
        }
        finally {
	    // Reached on every path, including the early returns. Clearing output lets a later
	    // openConnection open a new connection if status is still SUCCESS.
	    controller.responseFinished(this, status);
            output = null;
            try {
                if (in != null) {
                    in.close();
                }
            }
            catch (IOException ioe) {
            }
        }
    }

    /**
     * Can be called from another thread; run() checks for TERMINATED before reading each reply
     * record.
     */
    public void terminate() {
        status = TERMINATED;
        try {
            if (output != null) {
                output.close();
            }
            if (input != null) {
                input.close();
            }
        }
        catch (IOException ioe) {
        }
    }

    protected InputStream getInputStream() throws IOException {
        InputStream in = connection.getInputStream();
        return in;
    }

    protected void openConnection() {
        // Opens at most once: a non-null output means the connection is already set up.
        if (status != SUCCESS || output != null) {
	    return;
        }
        if(local) {
            // On Microsoft VMs the NETIO permission is asserted through PolicyEngine, and a
            // failure is only printed.
            if(System.getProperty("java.vendor").toUpperCase().startsWith("MICROSOFT")) {
                
                try {
                    PolicyEngine.assertPermission( PermissionID.NETIO );
                } catch ( Throwable t ) {
                    t.printStackTrace();
                }
                
            } else {    
            
                try {
                    SecurityCall call = AppletSecurityCalls.askPermission(AppletSecurityCalls.CONNECT);            
                    if(AppletSecurityCalls.OTHER!=call.getVendor()) {            
                        try {
                            call.getMethod().invoke(null,call.getArgs());
                        } catch(Exception e) {
                            if (AppletSecurityCalls.isForbiddenTargetException(e)) {
                                throw new SecurityException(e.toString());
                            }
                            else {
                                throw e;
                            }
                        }
                    } 
                    
                } catch ( SecurityException se ) {
                    status = NOTALLOWED;
                    return;
                } catch( Exception e ) {
                    e.printStackTrace();
                }
            }
        }

        try {

            connection = servlet.openConnection();
            
        // The Apple branch builds the cookie from the cookiename and iPSsessionID applet
        // parameters, so controller must be an Applet there.
        if (System.getProperty("java.vendor").toUpperCase().startsWith("APPLE")) {
                // send the session cookie with the request
                connection.setRequestProperty("Cookie",((Applet) controller).getParameter("cookiename") + "=" + ((Applet) controller).getParameter("iPSsessionID"));
            }
        
            // Output is enabled for the serialized request body, and caching is turned off so
            // every request reaches the servlet.
            connection.setDoOutput(true);
            connection.setDoInput(true);
            connection.setAllowUserInteraction(false);
            connection.setUseCaches(false);
            connection.setRequestProperty("Content-type", 
	        "application/x-netmail-data");

            // Any failure in this block leaves status FAILED, so later startOp calls return at
            // once.
            output = new ObjectOutputStream(connection.getOutputStream());    
        } catch (Exception e) { 
            e.printStackTrace();
            status = FAILED;
        }
    }

    /**
     * Values held in status; only SUCCESS lets startOp, openConnection and run do any work.
     */
    public static final int NOOP = 1;
    public static final int TERMINATED = 2;
    public static final int SUCCESS = 0;
    public static final int FAILED = 3;
    public static final int NOTALLOWED = 4;
    public static final int BADRESPONSE = 5;
    public static final int TIMEOUT = 6;
        
    /**
     * PendingOp entries, in the order their requests were written.
     */
    Vector pending = new Vector();     
    Controller controller;
    int status = SUCCESS;
    ObjectOutputStream output = null;
    ObjectInputStream input;
    URLConnection connection;    
}
