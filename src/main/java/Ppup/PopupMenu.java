/*
 * Draws a pop-up list of text items with two soft-key icons at the bottom corners and keeps its
 * open, selection and animation state. handleKey is the input path: the left soft key opens or
 * closes, and closing by left soft key or fire returns the 1-based selected item, while other keys
 * return -1 when open and 0 when closed. tickScroll must be called each frame to drive a bouncing
 * pair of arrow images beside the highlight and a short per-letter wave after each selection
 * change, both read by paint and drawItem.
 */
package Ppup;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class PopupMenu
{

	private String[] items = null;
	private Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,
			Font.SIZE_SMALL);
	public int x, y, width, height;
	private Image barImage;
	private Image marqueeImage = null;
	private Image unfocusedImage = null;
	private Image focusedImage = null;
	private Image selectedImage = null;
	private Image openedImage = null;

	private int rowHeight;
	private int scrollResetTicks = 12;
	/**
	 * Offsets applied to the arrow images, stepped by tickScroll; the nine values swing out to 4
	 * pixels and back.
	 */
	private int[] bounceOffsets = { 0, -1, -2, -3, -4, -3, -2, -1,0 };
	private int bounceIndex = 0;
	private int scrollTicks = 0;
	private int selectedIndex=0;
	/**
	 * Vertical per-letter offsets for the selection wave, indexed by letter position plus elapsed
	 * ticks.
	 */
	private int[] glyphOffsets = { 6, 4, 0, -4, -6, -4, 0, 6 };


	private boolean open = false;
	public static final int POS_CENTER = 0;
	public static final int POS_BOTTOM_LEFT = 1;
	public static final int POS_BOTTOM_RIGHT = 2;
	public static final int POS_TOP_LEFT = 3;
	public static final int POS_TOP_RIGHT = 4;

	public PopupMenu(String[] itemText, boolean outline, int align)
			throws Exception
	{
		items = itemText;
		barImage = Image.createImage("/mbk.png");
		marqueeImage = Image.createImage("/msl.png");
		unfocusedImage = Image.createImage("/mm.png");
		if (outline)
		{
			selectedImage = Image.createImage("/mps.png");
		}
		focusedImage = Image.createImage("/mpl.png");
		openedImage = Image.createImage("/mrs.png");
		int maxWidth = 0;
		for (int i = 0; i < items.length; i++)
		{
			int stringWidth = (items[i].length() > 0) ? font
					.stringWidth(items[i]) : 0;
			if (maxWidth < stringWidth)
				maxWidth = stringWidth;
		}
		// Leaves room for an arrow image and 8 pixels on each side: a 40-pixel widest item with an
		// 8-pixel arrow gives 40 + 16*2 = 72.
		width = maxWidth + (marqueeImage.getWidth() + 8) * 2;
		rowHeight = font.getHeight() + 3 * 2;
		height = rowHeight * items.length + 2;
		// Alignments outside the five constants leave x and y at 0, the same as top-left.
		switch (align)
		{
		case POS_CENTER:
			x = (GameLoopCanvas.SCREEN_WIDTH - width) >> 1;
			y = (GameLoopCanvas.SCREEN_HEIGHT - height) >> 1;
			break;
		case POS_BOTTOM_LEFT:
			x = 0;
			y = (GameLoopCanvas.SCREEN_HEIGHT - height);
			break;
		case POS_BOTTOM_RIGHT:
			x = GameLoopCanvas.SCREEN_WIDTH - width;
			y = (GameLoopCanvas.SCREEN_HEIGHT - height);
			break;
		case POS_TOP_LEFT:
			x = 0;
			y = 0;
			break;
		case POS_TOP_RIGHT:
			x = GameLoopCanvas.SCREEN_WIDTH - width;
			y = 0;
			break;
		}
	}

	boolean isOpen()
	{
		return open;
	}

	int toggleOpen()
	{
		if (open)
		{
			open = false;
			// Closing reports the selection 1-based, which keeps it apart from the 0 and -1 that
			// handleKey also returns; selectedIndex is kept for the next opening.
			return selectedIndex + 1;
		}
		else
		{
			open = true;
			// Opening restarts both animations.
			bounceIndex = 0;
			scrollTicks = 0;
			return -1;
		}
	}

	void selectPrevious()
	{
		selectedIndex--;
		if (selectedIndex < 0)
			selectedIndex = items.length - 1;
		// Restarts the wave at full height.
		scrollTicks = scrollResetTicks;
	}

	void selectNext()
	{
		selectedIndex++;
		if (selectedIndex >= items.length)
			selectedIndex = 0;
		scrollTicks = scrollResetTicks;
	}

	void tickScroll()
	{
		if (!open)
			return;
		if (bounceIndex + 1 < bounceOffsets.length)
			bounceIndex++;
		else
			bounceIndex = 0;
		if (scrollTicks > 0)
			scrollTicks--;
	}

	int handleKey(int keyCode)
	{
		switch (keyCode)
		{
		// The right soft key only cancels: it closes without reporting a choice.
		case GameLoopCanvas.SOFT_RIGHT:
			if (isOpen())
			{
				toggleOpen();
				return -1;
			}
			break;
		case GameLoopCanvas.SOFT_LEFT:
			return toggleOpen();
		case GameLoopCanvas.FIRE:
			if (isOpen())
				return toggleOpen();
			break;
		case GameLoopCanvas.DOWN:
			if (isOpen())
			{
				selectNext();
				return -1;
			}
			break;
		case GameLoopCanvas.UP:
			if (isOpen())
			{
				selectPrevious();
				return -1;
			}
			break;
		}
		return isOpen() ? -1 : 0;
	}

	/**
	 * state, the canvas state, only picks which right soft-key image shows while closed. Other
	 * states draw none there, and STATE_RUNNING draws one only when outline was set.
	 */
	void paint(Graphics graphics, int state)
	{
	    // Soft-key icons are anchored at a fixed 127-pixel corner, not at the menu's position.
	    int imgWidth = 127;
	    int imgHeight = 127;

		if (!open)
		{
			graphics.drawImage(unfocusedImage, 1, imgHeight,
					Graphics.BOTTOM | Graphics.LEFT);
			switch (state)
			{
			case GameLoopCanvas.STATE_INIT:
				graphics.drawImage(focusedImage, imgWidth, imgHeight,
						Graphics.BOTTOM | Graphics.RIGHT);
				break;
			case GameLoopCanvas.STATE_RUNNING:
				if (selectedImage != null)
					graphics.drawImage(selectedImage, imgWidth, imgHeight,
							Graphics.BOTTOM | Graphics.RIGHT);
				break;
			case GameLoopCanvas.STATE_PAUSED:
				graphics.drawImage(focusedImage, imgWidth, imgHeight,
						Graphics.BOTTOM | Graphics.RIGHT);
				break;
			}
		}
		else
		{
			graphics.drawImage(focusedImage, 1, imgHeight,
					Graphics.BOTTOM | Graphics.LEFT);
			graphics.drawImage(openedImage, imgWidth, imgHeight,
					Graphics.BOTTOM | Graphics.RIGHT);
			graphics.setColor(0x3F3F3F);
			// A dark rectangle offset by 2 pixels under the outline forms the menu's shadow.
			graphics.fillRect(x + 2, y + 2, width, height);
			graphics.setColor(0);
			graphics.drawRect(x, y, width - 1, height - 1);
			int rx = x + 1;
			int ry = y +1;
			graphics.setFont(font);
			for (int i = 0; i < items.length; i++)
			{
			    drawItem(rx, ry, width - 2, rowHeight, graphics, i == selectedIndex, items[i]);
				ry += rowHeight;
			}
			if (scrollTicks > 0)
			{
				String msg = items[selectedIndex];
				if (msg.length() > 0)
				{
					int textWidth = font.stringWidth(msg);
					int left = rx + ((width - 2 - textWidth) >> 1);
					int textTop = y + 1 + rowHeight * selectedIndex + ((rowHeight - font.getHeight()) >> 1);
					// offset grows as scrollTicks falls, moving the wave along the letters, while
					// the amplitude is scaled by scrollTicks/12 and reaches 0 at the end; at 6
					// ticks left a glyph offset of 6 becomes 3.
					int offset = (scrollResetTicks - scrollTicks);
					int lastIndex = msg.length() - 1;
					for (int k = 0; k < msg.length(); k++)
					{
						// Letters are spread across the 8 wave slots: for four letters, lastIndex
						// 3 gives slots 0, 2, 4 and 7. A one-letter item never reaches the
						// division.
						int phaseIndex = 0;
						if (k > 0)
						{
							phaseIndex = k * (glyphOffsets.length - 1)
									/ lastIndex;
						}
						int waveIndex = (phaseIndex + offset)
								% glyphOffsets.length;
						int yOffset = glyphOffsets[waveIndex] * scrollTicks
								/ scrollResetTicks;
						int py = textTop + yOffset;

						graphics.setColor(0xffffff);
						graphics.drawChar(msg.charAt(k), left + 1, py + 1,
								Graphics.TOP | Graphics.LEFT);
						graphics.setColor(0xAF0000);
						graphics.drawChar(msg.charAt(k), left, py,
								Graphics.TOP | Graphics.LEFT);
						left += font.charWidth(msg.charAt(k));
					}
				}
			}
		}

	}

	private void drawItem(int x, int y, int w, int h, Graphics g,
			boolean highlighted, String s)
	{
	    int textY;
	    int shadowColor;
	    int textX;
	    g.setColor(220, 176, 156);
	    g.fillRect(x, y, w, h);

	    int stripWidth = barImage.getWidth();
	    // Only whole tiles are drawn and the leftover is split on both sides: w 70 with a 16-pixel
	    // tile gives 4 tiles starting 3 pixels in.
	    int pieceCount = w / stripWidth;
	    int startX = x + ((w - (pieceCount * stripWidth)) >> 1);
	    int cy = y + (h >> 1);

	    for (int i = 0; i < pieceCount; i++) {
	      g.drawImage(barImage, startX, cy, Graphics.VCENTER | Graphics.LEFT);
	      startX += stripWidth;
	    }

	    int textWidth = (s.length() > 0) ? font.stringWidth(s) : 0;
	    textX = x + ((w - textWidth) >> 1);
	    textY = y + ((h - font.getHeight()) >> 1);

	    // Plain rows get a bevel, light on the top and left and dark on the bottom and right; the
	    // highlighted row gets arrows that move outward by the bounce offset, the right one
	    // mirrored through the Nokia DirectGraphics API.
	    if (!highlighted) {
	      g.setColor(255, 230, 230);
	      g.drawLine(x, y + 1, x, y + h - 2);
	      g.drawLine(x + 1, y, x + w - 2, y);
	      g.setColor(120, 90, 90);
	      g.drawLine(x + 1, y + h - 1, x + w - 2, y + h - 1);
	      g.drawLine(x + w - 1, y + 1, x + w - 1, y + h - 2);


	    } else {
	      g.drawImage(marqueeImage, textX - 3 + bounceOffsets[bounceIndex], y + (h >> 1),
	          Graphics.VCENTER | Graphics.RIGHT);
	      DirectGraphics dg = DirectUtils.getDirectGraphics(g);
	      dg.drawImage(marqueeImage, textX + textWidth + 3 - bounceOffsets[bounceIndex],
	          y + (h >> 1), Graphics.VCENTER | Graphics.LEFT, DirectGraphics.FLIP_HORIZONTAL);
	    }

	    // A highlighted label is drawn normally only once scrollTicks drops below 2; until then
	    // paint draws it as the wave instead.
	    if (!highlighted || scrollTicks < 2) {
	      g.setColor(0xffffff);
	      g.drawString(s, textX + 1, textY + 1, Graphics.LEFT | Graphics.TOP);
	      g.setColor(highlighted ? 0xBF0000 : 0x0);
	      g.drawString(s, textX, textY, Graphics.LEFT | Graphics.TOP);
	    }
	}


	/**
	 * True only when the clip's top-left corner is exactly the menu's x and y.
	 */
	boolean isClipAtOrigin(Graphics graphics)
	{
		int clipX = graphics.getClipX();
		int clipY = graphics.getClipY();
		if (clipX == this.x && clipY == this.y)
		{
			return true;
		}
		return false;
	}
	
	
}
