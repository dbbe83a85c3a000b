/*
 * Runs the main menu and the game that plays behind it. Each key first goes to handleKey, which
 * may return a menu action; keys that choose no action are sent to the game as moves. update
 * advances the game once per frame unless the menu is open, and when a round ends it shows
 * UploadForm, whose choice comes back through showGameResult. Key labels, settings and the top ten
 * list are read once at construction and written back as one record on exit and before each
 * ranking display.
 */
package Ppup;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

public class MenuCanvas extends GameLoopCanvas {
    /** Commands on the menu */
    public final static int NEW_GAME = 1;
    public final static int SETTINGS = 2;
    public final static int HELP = 3;
    public final static int RANKING = 4;
    public final static int GAME_EXPRESS = 5;
    public final static int EXIT = 6;

    /** All menu items */
    private String[] menuItems = new String[] {
        "新游戏",
        "设置",
        "帮助",
        "排行榜",
        "游戏快车",
        "退出"
    };

    /** Arrow key labels */
    private String[] arrowLabels = new String[] {
        "←", "→", "↑", "↓"
    };

    /** Other key labels */
    private String[] keyLabels = new String[] {
        "左移动", "右移动", "选择", "取消"
    };

    /** The score of the last game played */
    private int lastScore = 0;
    /** Name of the record store */
    private String recordStoreName = "ppup";
    private GameView game;

    /** The top ten scores */
    private int scores[] = new int[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
    /** The corresponding player names */
    private String names[] = new String[] {
        "", "", "", "", "", "", "", "", "", ""
    };

    public MenuCanvas(CatMID midlet) {
        super(midlet);
        try {
            // Records are loaded before the menu and game are built, so stored arrow labels and
            // scores are already in place for the first key press and the first ranking display.
            loadRecords();
            scene = new PopupMenu(menuItems, true, 0);
            frameDelay = 60;
            game = new GameView();
        }
        catch (Exception e) { }
    }

    protected void update() {
        // While the menu scene is open the game does not advance, so play freezes behind the menu.
        if (scene.isOpen()) {
            return;
        }
        // A true result from game.update marks the end of a round; the canvas is reset before the
        // result is read and the upload form is shown.
        if (game.update(this)) {    // Game round ended
            reset();
            lastScore = game.getResult();
            show(new UploadForm(this, lastScore));
        }
        // Repaint the 128x128 game area
        repaint(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
        // serviceRepaints makes the queued repaint finish before update returns, so each frame is
        // drawn before the next step.
        serviceRepaints();
    }

    protected void paint(Graphics g) {
        // Display the appropriate state.
        if (!scene.isClipAtOrigin(g)) {
            game.render(g);
        }
        if (state == STATE_PAUSED) {
            game.drawMessage("暂停中", g);
        }
        // The superclass paint runs last, so whatever it draws lies on top of the game and the
        // pause message.
        super.paint(g);
    }

    private void showRules() {
	show(new HelpForm(this, "", "【描述】\n升级扑克游戏的手机版本。\n【规则】\n由玩家和一个机器玩家组成一方，另外两个机器玩家组成另外一方。双方从2开始打，最先打过A的一方获胜。某方的得分为（该方目前级别-另一方目前级别）*10，玩家成绩可以上传网络积分榜。\n【操作】\n左功能键弹出游戏菜单。\n按左、右键移动指示光标，按上键出牌。\n“设置”菜单玩家可以重新配置按键。\n“游戏快车”可以上传积分，并可查看网络排行榜。\n【提示】\n如果觉得这个游戏还不错别忘了通过“游戏快车”推荐给好友，可以获得额外的蓝鲸游戏积分。"));
    }

    protected void keyPressed(int keyCode) {
        // Label the first menu item by the game state
        menuItems[0] = game.isWaiting() ? "新游戏" : "不玩了";
        // A nonzero result is one of the menu constants above; zero means no menu item was chosen,
        // and the key falls through to the direct handling below.
        int action = super.handleKey(keyCode);
        switch (action) {
        case NEW_GAME:
            if (state == STATE_INIT) {
                reset();
                // Wait 300 ms
                long time = System.currentTimeMillis();
                long endTime = time + 300;
                // The wait spins on the clock rather than sleeping, so the key handler holds its
                // thread for the full 300 ms.
                while (endTime > time) {
                    time = System.currentTimeMillis();
                }
                game.startRound(true);
                start();
            }
            else {
                // Outside STATE_INIT this item reads "不玩了" while a game is in play, and setWaiting
                // ends that game instead of starting a new round.
                game.setWaiting();
            }
            break;
        case SETTINGS:
            showSettings();
            break;
        case HELP:
            showRules();
            break;
        case RANKING:
		showGameResult(null, 0);
            break;
        case GAME_EXPRESS:
            showPortal();
            break;
        case EXIT:
            // Records are written before exit so key labels, settings and scores are kept for the
            // next launch.
            saveRecords();
            CatMID.exitGame();
            return;
        }
        if (action != 0) {
            return;
        }
        switch (keyCode) {
        case SOFT_RIGHT:
            switch (state) {
            case STATE_INIT:
                game.startRound(true);
                start();
                break;
            case STATE_RUNNING:
                pause();
                break;
            case STATE_PAUSED:
                resume();
                break;
            }
            repaint();
            break;
        default:
            // The key name is upper-cased and matched against arrowLabels, which loadRecords may
            // replace; the index of the match (0 to 3, in the order ←, →, ↑, ↓) is the action
            // passed to the game.
            String s = getKeyName(keyCode).toUpperCase();
            for (int i = 0; i < arrowLabels.length; ++i) {
                if (arrowLabels[i].equals(s)) {
                    game.handleAction(i);
                    break;
                }
            }
            break;
        }
    }

    protected void keyReleased(int keyCode) {
        // Every key release calls onEnter, whatever key was released.
        game.onEnter();
    }

    private void showSettings() {
        try {
            KeyConfigCanvas config = new KeyConfigCanvas(this);
            config.setLabels(keyLabels, arrowLabels);
            show(config);
        }
        catch (Exception e) {
        }
    }

    private void showPortal() {
        WapBrowser browser = new WapBrowser(midlet, this);
        show(browser);
        browser.load(null, "");
    }

    public void showGameResult(String name, int score) {
        // GameView.uploadMode selects upload (true) or the local list (false). UploadForm sets it
        // from its choice.
        if (GameView.uploadMode) {
            // Save RMS before going into WAP
            saveRecords();
            String params = "";
            // The RANKING menu item passes a null name, so no score parameter is sent and the
            // server list is only viewed.
            if (name != null) {
                params = "SC=" + score;
            }
            WapBrowser browser = new WapBrowser(midlet, this);
            show(browser);
            browser.load(WapBrowser.scorePath, params);
        }
        else {
            if (name != null) {
                if (name.length() == 0) {
                    // An empty nickname is stored as the default "玩家", so the entry still counts
                    // as a filled row in RankingCanvas.
                    name = "玩家";
                }
                addScore(score, name);
            }
            saveRecords();
            show(new RankingCanvas(names, scores, this));
        }
    }

    /**
     * Finds where the score should go on the high score list and returns its
     * index from 0 to 9, or -1 if it is not high enough.
     */
    private byte addScore(int score, String name) {
        // The list is kept in descending order and an empty name marks a free row. With scores 50
        // and 30 filled and a new 40, row 0 is skipped because 40 < 50, and at row 1 the rows from
        // 9 down to 2 take their upper neighbour before 40 goes in at row 1. A tie goes above the
        // equal score.
        for (byte i = 0; i < 10; ++i) {
            if (names[i].length() != 0) {
                if (score < scores[i]) {
                    continue;
                }
                for (int j = 9; j > i; --j) {  // Move others down
                    scores[j] = scores[j-1];
                    names[j] = names[j-1];
                }
            }
            scores[i] = score;
            names[i] = name;
            return i;
        }
        return -1;
    }

    void loadRecords() {
        RecordStore rs = null;
        DataInputStream in = null;
        try {
            rs = RecordStore.openRecordStore(recordStoreName, true);
            byte[] b;
            // Record IDs start at 1; the loop reads the first non-empty record only and then
            // breaks, and the field order must match saveRecords exactly.
            for (int i = 1; i < rs.getNextRecordID(); ++i) {
                if (rs.getRecordSize(i) <= 0) {
                    continue;
                }
                b = rs.getRecord(i);
                if (b != null) {
                    ByteArrayInputStream bais = new ByteArrayInputStream(b, 0, b.length);
                    in = new DataInputStream(bais);
                    try {
                        for (int j = 0; j < arrowLabels.length; ++j) {
                            arrowLabels[j] = in.readUTF();
                        }
                        KeyConfigCanvas.soundOn = in.readBoolean();
                        WapBrowser.mobile = in.readUTF();
                        WapBrowser.userId = in.readUTF();
                        GameView.uploadMode = in.readBoolean();
                        for (int j = 0; j < 10; ++j) {
                            names[j] = in.readUTF();
                            scores[j] = in.readInt();
                        }
                    }
                    catch (Exception ignore) { }
                    in.close();
                    break;
                }
            }
            rs.closeRecordStore();
        }
        catch (Exception e) { }
    }

    void saveRecords() {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        DataOutputStream out = null;
        byte[] b = null;
        out = new DataOutputStream(bos);
        try {
            try {
                for (int j = 0; j < arrowLabels.length; ++j) {
                    out.writeUTF(arrowLabels[j]);
                }
                out.writeBoolean(KeyConfigCanvas.soundOn);
                out.writeUTF(WapBrowser.mobile);
                out.writeUTF(WapBrowser.userId);
                out.writeBoolean(GameView.uploadMode);
                for (int j = 0; j < 10; ++j) {
                    out.writeUTF(names[j]);
                    out.writeInt(scores[j]);
                }
                // First delete any previous settings
                RecordStore.deleteRecordStore(recordStoreName);
            }
            catch (Exception ignore) { }
            // Write the new settings
            out.close();
            // The byte array is taken after close so every written field is included.
            b = bos.toByteArray();
            RecordStore rs = RecordStore.openRecordStore(recordStoreName, true);
            rs.addRecord(b, 0, b.length);
            rs.closeRecordStore();
        }
        catch (Exception ignore) { }
    }
}
