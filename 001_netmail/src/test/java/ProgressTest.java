import static org.junit.Assert.*;

import org.junit.Test;

public class ProgressTest {

    @Test
    public void thePositionIsClampedToTheRange() {
        Progress bar = new Progress(10, 60);
        bar.setPosition(5);
        assertEquals(10, bar.getPosition());
        bar.setPosition(61);
        assertEquals(60, bar.getPosition());
        bar.setPosition(35);
        assertEquals(35, bar.getPosition());
    }
}
