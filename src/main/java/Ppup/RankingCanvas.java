package Ppup;

import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Scrollable table of the local top-ten list, with name, score and rank columns.
 */
public class RankingCanvas extends FullCanvas {
    /** Index of the first record shown */
    private int firstRecord = 0;
    /** Number of records */
    private int records = 0;
    /** All player names */
    private String names[] = null;
    /** All scores associated with the player names */
    private int scores[] = null;
    /** The canvas to return to after the top ten list is shown */
    private GameLoopCanvas returnTo = null;
    /** The list font */
    private Font font = null;

    public RankingCanvas(String names[], int[] scores,
            GameLoopCanvas returnTo) {
        this.names = names;
        this.scores = scores;
        records = 0;
        // Only the leading non-empty names are counted, because an empty name marks an unused
        // slot. Entries after the first empty name are never shown.
        while ((records < names.length) && (names[records].length() > 0)) {
            ++records;
        }
        this.returnTo = returnTo;
        font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    }

    protected void paint(Graphics g) {
        int w = getWidth();
        int h = getHeight();
        // The score column starts at 2/5 of the width and the rank column starts 10 pixels past
        // the middle of the rest. For w=128 this gives scoreX=51 and rankX=51+38+10=99.
        int scoreX = w*2/5;
        int rankX = scoreX+(w-scoreX)/2 + 10;
        int y = 0;
        /** Row height */
        int dy = font.getHeight() + 1;
        int shades[] = new int[] { 0xefefff, 0xffffef };
        g.setFont(font);
        g.setColor(0xa6e6ff);
        g.fillRect(0, y, w, dy);
        g.setColor(0x000000);
        g.drawString("姓名", 4, y+1, Graphics.LEFT|Graphics.TOP);
        g.drawString("积分", scoreX, y+1, Graphics.LEFT|Graphics.TOP);
        g.drawString("排名", rankX, y+1, Graphics.LEFT|Graphics.TOP);
        y += dy;
        for (int i = firstRecord; i < records; ++i) {
            // The shade is picked by absolute record index, so a row keeps its colour while the
            // list scrolls.
            g.setColor(shades[i%2]);
            g.fillRect(0, y, w, dy);
            g.setColor(0x000000);
            g.drawString(names[i], 4, y+1, Graphics.LEFT|Graphics.TOP);
            g.setColor(shades[i%2]);
            // This refills from just left of the score column, so any name text that ran into it
            // is covered.
            g.fillRect(scoreX-2, y, w-scoreX + 2, dy);
            g.setColor(0x000000);
            g.drawString(scores[i]+"", scoreX, y+1, Graphics.LEFT|Graphics.TOP);
            g.drawString((i+1)+"", rankX, y+1, Graphics.LEFT|Graphics.TOP);

            y += dy;
            if (y >= h) {
                break;
            }
        }
        if (y < h) {
            g.setColor(0xffffff);
            g.fillRect(0, y, w, h);
        }
    }

    void scrollUp() {
        if (firstRecord > 0) {
            --firstRecord;
            repaint();
        }
    }

    void scrollDown() {
        int h = getHeight();
        int dy = font.getHeight() + 1;
        // ymax is the record count minus the rows that fit under the header. With h=128 and dy=13,
        // 115/13=8 rows fit, so 10 records give ymax=2. With fewer records than rows, ymax is not
        // positive and the list never scrolls.
        int ymax = records - ((h-dy)/dy);
        if (firstRecord < ymax) {
            ++firstRecord;
            repaint();
        }
    }

    protected void keyPressed(int keyCode) {
        if (keyCode == GameLoopCanvas.UP) {
            scrollUp();
        }
        else if (keyCode == GameLoopCanvas.DOWN) {
            scrollDown();
        }
        else {
            // Go back to the main screen
            returnTo.show(returnTo);
        }
    }
}
