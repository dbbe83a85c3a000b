package Ppup;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

/**
 * Lets the player enter a nickname and phone number and choose whether
 * the score is uploaded or saved locally.
 */
public class UploadForm extends Form implements CommandListener {
    /** Upload to the server or save locally */
    private ChoiceGroup modeChoice;
    /** Where to return after the form is closed */
    private MenuCanvas menu = null;
    private StringItem scoreLabel;
    private TextField nameField;
    private TextField phoneField;
    private Command okCommand;
    private int score;

    public UploadForm(MenuCanvas menu, int score){
        super("上传积分");  // Shows as the title
        this.menu = menu;
	this.score = score;
        try{

	scoreLabel = new StringItem("", "您的得分:"+this.score+"分");
        // The nickname is limited to 8 characters and the phone number to 12 digits. Both are
        // prefilled from the last entry.
        nameField = new TextField("您的昵称:", WapBrowser.userId, 8,
		TextField.ANY);
	phoneField = new TextField("您的手机号:", WapBrowser.mobile, 12,
		TextField.NUMERIC);
	modeChoice = new ChoiceGroup("排行方式", Choice.EXCLUSIVE);
	modeChoice.append("上传到服务器", null);
	modeChoice.append("保存在本地", null);
	// The preselected mode reflects the last choice, where index 0 means upload.
	modeChoice.setSelectedIndex(GameView.uploadMode ? 0 : 1, true);
	setCommandListener(this);
	okCommand = new Command("确定", Command.STOP, 1);
	addCommand(okCommand);
	addCommand(new Command("取消", Command.CANCEL, 1));
	append(scoreLabel);
	append(nameField);
	append(phoneField);
	append(modeChoice);
        }
        catch (Exception ignore) { }
    }

    public void commandAction(Command c, Displayable d) {
      // Any command other than OK leaves without recording the score.
      if (c != okCommand) {
	menu.show(menu);
	return;
      }
      // These are stored in static fields before showGameResult, which reads GameView.uploadMode to
      // choose between upload and the local list. saveRecords then persists them.
      WapBrowser.mobile = phoneField.getString();
      WapBrowser.userId = nameField.getString();
      GameView.uploadMode = (modeChoice.getSelectedIndex() == 0);
      menu.showGameResult(WapBrowser.userId, score);
    }
}
