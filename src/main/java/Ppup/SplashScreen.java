/*
 * Shows a splash image with a loading caption on a white background, then on update plays a short
 * tone sequence and switches to the menu. The constructor loads the image once, paint draws it and
 * calls start(), and update calls terminate() before the sound and menu switch.
 */
package Ppup;

import com.nokia.mid.sound.Sound;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SplashScreen extends GameLoopCanvas
{
    private Image splashImage = null;

    @Override
    public void update()
    {
    	terminate();

    	// Raw tone bytes, passed as they are to Sound with FORMAT_TONE.
    	byte buffer[]=new byte[]
    	{
    	    0x02,0x4a,0x3a,0x40,0x04,0x00,0x31,0x26,0x46,0x24,0x62,0x45,
    	    (byte)0xA4,0x20,(byte)0x83,0x0d,0x21,0x04,(byte)0x95,(byte)0x89,0x58,(byte)0x95,(byte)0x69,0x08,
    	    0x11,0x69,0x08,0x11,(byte)0x89,0x58,(byte)0x98,0x69,0x08,0x18,0x69,0x08,
    	    0x16,(byte)0x89,0x58,(byte)0x93,0x48,0x00
    	};

        Sound s = new Sound(buffer,Sound.FORMAT_TONE);
        s.setGain(240);
        // A loop count of 1 plays the sequence once.
        s.play(1);
        CatMID.showMenu();
    }
    
    public SplashScreen(CatMID midlet)
    {
    	super(midlet);
        try
        {
        	// If loading fails, splashImage stays null, which paint checks.
        	splashImage = Image.createImage("/st.png");
        }
        catch (Exception e)
        {
        	// Without the image, paint() only clears the screen
        }
    }

    protected void paint(Graphics g)
    {
        // Size of the display (device)
        int screenWidth = getWidth();
        int screenHeight = getHeight();

        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, screenWidth, screenHeight);

        if(splashImage != null)
        {
        	g.drawImage(splashImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        	g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));

        	// Text shadow
        	g.setColor(0xffffff);
        	// The caption is placed by image height; a 100-pixel image puts the white copy at y
        	// 81, one pixel right and down of the black text drawn over it.
        	g.drawString("载入中，请等待....", 11, splashImage.getHeight()-19, Graphics.TOP | Graphics.LEFT);
        	g.setColor(0x000000);
        	g.drawString("载入中，请等待....", 10, splashImage.getHeight()-20, Graphics.TOP | Graphics.LEFT);
        }

        start();
    }
}
