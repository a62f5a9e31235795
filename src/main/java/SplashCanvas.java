/*
 * Shows two logo images for three seconds. showSplash loads them, attaches to the canvas and
 * repaints in a busy loop, while paint clears to white, draws logo1 at the top left and slides
 * logo2 along the bottom edge.
 */
import game.BaseScreen;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SplashCanvas extends BaseScreen {
    Image logo1, logo2;

    long startTime = 0;

    public SplashCanvas() {
        super(0);
    }

    public void showSplash(Canvas canvas) {
        try {
            logo1 = Image.createImage("/Media/CMCC/logo1.png");
            logo2 = Image.createImage("/Media/CMCC/logo2.png");
        } catch (Exception e) {
            e.printStackTrace();
        }

        attachTo(canvas);
        long start = System.currentTimeMillis();
        while (System.currentTimeMillis() - start < 3000) {
            repaint();
            canvas.serviceRepaints();
        }

    }


    protected void paint(Graphics g) {
        // Without both images nothing is drawn, but the loop still runs for its three seconds.
        if (logo1 == null || logo2 == null) {
            return;
        }

        long currentTime = System.currentTimeMillis();

        if (startTime == 0) {
            // Timing starts at the first paint, not when showSplash begins.
            startTime = currentTime;
        }

        int elapsed = (int) (currentTime - startTime);

        g.setColor(0xffffff);

        g.fillRect(0, 0, screenWidth, screenHeight);


        g.drawImage(logo1, 5, 5, Graphics.TOP | Graphics.LEFT);

        int y = screenHeight - 5;

        int logo2X = screenWidth - 5;

        int destX = -1;

        // destX is the right edge of logo2. Until 1000 ms it stays at -1, off screen. It then
        // reaches screenWidth by 1500 ms, passing half way at 1250, steps back to screenWidth - 5
        // by 2000 ms and stays there.
        if (elapsed > 2000) {
            destX = logo2X;
        } else if (elapsed > 1500) {
            destX = logo2X + 5 - (elapsed - 1500) * 5 / 500;
        } else if (elapsed > 1000) {
            destX = (elapsed - 1000) * (logo2X + 5) / 500;
        }

        g.drawImage(logo2, destX, y, Graphics.BOTTOM | Graphics.RIGHT);

    }


}
