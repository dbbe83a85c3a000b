/*
 * Shows a scrollable list of key bindings, one row per label plus a final sound row, with soft-key
 * captions along the bottom. setLabels must supply equal-length label and key-name arrays before
 * paint or keyPressed run, since both read them. The right soft key flips editing mode or, on the
 * sound row, the shared soundOn flag; while editing, any other key stores its upper-cased name in
 * the selected slot; the left soft key asks the parent MenuCanvas to save and then shows it.
 */
package Ppup;

import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class KeyConfigCanvas extends FullCanvas
{
	private MenuCanvas parent = null;
	private Image caretIcon,barImage;
	private short selectedIndex = 0;
	private short scrollOffset = 0;
	private String[] keyNames = null;
	private String[] labels = null;
	private boolean editing = false;
	/**
	 * Static, so the value is shared across instances and readable without one.
	 */
	public static boolean soundOn = true;
	private Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,
			Font.SIZE_SMALL);

	public KeyConfigCanvas(MenuCanvas menuCanvas) throws Exception
	{
		parent = menuCanvas;
		try
		{
			caretIcon = Image.createImage("/msl.png");
			barImage = Image.createImage("/mbk.png");
		}
		catch (Exception ignored)
		{
		}
	}

	boolean setLabels(String[] labelText, String[] keyText)
	{
		// Mismatched lengths are rejected and leave the previous arrays in place.
		if (labelText.length == keyText.length)
		{
			labels = labelText;
			keyNames = keyText;
			return true;
		}
		return false;
	}

	protected void paint(Graphics graphics)
	{
		int canvasWidth = GameLoopCanvas.SCREEN_WIDTH;
		int canvasHeight = GameLoopCanvas.SCREEN_HEIGHT;
		graphics.setFont(font);
		int rowHeight = font.getHeight() + 2;
		graphics.setColor(0x0);
		graphics.fillRect(0, 0, canvasWidth, canvasHeight);
		graphics.setColor(0xDCB09C);
		graphics.fillRect(0, canvasHeight - rowHeight - 2, canvasWidth,
				rowHeight + 1);
		int positionY = canvasHeight - rowHeight - 1;
		for (int x = 0; x < canvasWidth; x += barImage.getWidth())
		{
			graphics.drawImage(barImage, x, positionY + (rowHeight >> 1),
					Graphics.LEFT | Graphics.VCENTER);
		}
		graphics.setColor(0xffffff);
		// Each caption is drawn white one pixel down and right, then black on top, giving a drop
		// shadow.
		graphics.drawString("好啦", 3, positionY + 1, Graphics.LEFT
				| Graphics.TOP);
		String modifyString = editing ? "完成" : "修改";
		graphics.drawString(modifyString,
				canvasWidth - font.stringWidth(modifyString) - 1, positionY + 1,
				Graphics.LEFT | Graphics.TOP);

		graphics.setColor(0);
		graphics.drawString("好啦", 2, positionY , Graphics.LEFT
				| Graphics.TOP);
		graphics.drawString(modifyString,
				canvasWidth - font.stringWidth(modifyString) - 2, positionY,
				Graphics.LEFT | Graphics.TOP);
		int y = 2;
		graphics.setColor(0xFFFFAF);
		graphics.drawString("键盘配置", caretIcon.getWidth(), y, Graphics.LEFT
				| Graphics.TOP);
		y += rowHeight;
		graphics.drawLine(0, y, canvasWidth, y);
		y++;
		// Runs to labels.length inclusive; the extra index is the sound row.
		for (int i = scrollOffset; i <= labels.length; i++)
		{
			if (i == selectedIndex)
			{
				graphics.setColor(0x4F4F5F);
				graphics.fillRect(0, y, canvasWidth, rowHeight);
				graphics.drawImage(caretIcon, 12, y + (rowHeight >> 1),
						Graphics.LEFT | Graphics.VCENTER);
				graphics.setColor(0xFFBFBF);
			}
			else
			{
				graphics.setColor(0xffffff);
			}
			if (i < labels.length)
			{
				graphics.drawString(labels[i] + "[" + keyNames[i] + "]",
						14 + caretIcon.getWidth(), y + 1, Graphics.LEFT
								| Graphics.TOP);
			}
			else
			{
				graphics.drawString("音效[" + (soundOn ? "开" : "关") + "]",
						14 + caretIcon.getWidth(), y + 1, Graphics.LEFT
								| Graphics.TOP);
			}
			y += rowHeight;
		}
	}

	protected void keyPressed(int keyCode)
	{
		switch (keyCode)
		{
		case GameLoopCanvas.SOFT_RIGHT:
			if (selectedIndex == labels.length)
			{
				soundOn = !soundOn;
				repaint();
			}
			else
			{
				editing = !editing;
				repaint();
			}
			break;
		case GameLoopCanvas.SOFT_LEFT:
			parent.saveRecords();
			parent.show(parent);
			break;
		default:
			String keyName = getKeyName(keyCode)
					.toUpperCase();
			if (editing)
			{
				keyNames[selectedIndex] = keyName;
			}
			else
			{
				// Selection wraps between 0 and keyNames.length, the sound row; up and down only
				// move it when not editing.
				if (keyCode == GameLoopCanvas.UP)
				{
					selectedIndex--;
					if (selectedIndex < 0)
						selectedIndex = (short) keyNames.length;
				}
				else if (keyCode == GameLoopCanvas.DOWN)
				{
					selectedIndex++;
					if (selectedIndex > keyNames.length)
						selectedIndex = 0;
				}
			}
			if (scrollOffset > selectedIndex)
			{
				scrollOffset = selectedIndex;
			}
			else
			{
				// Keeps the selection visible: with a 12-pixel font and a 128-pixel canvas,
				// itemHeight is 13 and visibleItems (128-26)/13-1 = 6, so selecting row 9 from
				// offset 0 scrolls to 3.
				int itemHeight = font.getHeight() + 1;
				int visibleItems = ((getHeight() - itemHeight * 2) / itemHeight) - 1;
				if (scrollOffset + visibleItems < selectedIndex)
				{
					scrollOffset = (short) (selectedIndex - visibleItems);
				}
			}
			repaint();
		}
	}

}
