/*
 * Runs a speed test to completion, then checks that a new screen starts from the saved last
 * result. It also checks that backing out of a fresh run freezes its status at the ping phase
 * while late callbacks still arrive, and how rates are formatted.
 */
package tortara.ui.screen;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import tortara.EmulatorSupport;
import tortara.ui.Navigator;
import tortara.util.Lang;

public class SpeedTestScreenTest {
    @Test
    public void runKeepsResultAndCancelIgnoresLateCallbacks() throws Exception {
        Navigator nav = EmulatorSupport.home();
        final SpeedTestScreen s = new SpeedTestScreen(nav);
        nav.forward(s);
        s.handleCommand(SpeedTestScreen.startCommandOf(s), s);
        EmulatorSupport.waitFor(() -> Lang.tr("speedtest.done").equals(SpeedTestScreen.statusItemOf(s).getText()));

        SpeedTestScreen again = new SpeedTestScreen(nav);
        assertEquals(Lang.tr("speedtest.last"), SpeedTestScreen.statusItemOf(again).getText());
        again.handleCommand(SpeedTestScreen.runCommandOf(again), again);
        // After the back press cancels the run, the status still reads the ping phase 1.5 s later,
        // so callbacks from that run were ignored.
        again.onBackPressed();
        Thread.sleep(1500);
        assertEquals(Lang.tr("speedtest.phase_ping"), SpeedTestScreen.statusItemOf(again).getText());

        // 1234567 is shown in Mbps with one decimal, while the rate from 56789 and 8000 falls in
        // the kbps range.
        assertEquals("1.2 Mbps", SpeedTestScreen.formatRate(1234567));
        assertEquals("56.8 kbps", SpeedTestScreen.formatRate(SpeedTestScreen.computeRate(56789, 8000)));
    }
}
