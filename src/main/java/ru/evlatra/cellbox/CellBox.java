/*
 * Acts as the MIDlet entry point and holds process-wide state that other screens reach through
 * static members: the running instance, the open store cs, and the list icons. The constructor
 * loads the default locale, scales four icons to the device's preferred list-element size, and
 * builds the first password screen and its DisplayManager. startApp then shows whichever main
 * screen is current at that moment. quitApp ends the MIDlet and clears the static instance, so the
 * static accessors cannot reach it afterwards.
 */
package ru.evlatra.cellbox;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import unnamed.IndexStore;

public class CellBox extends MIDlet {
	public static final String VERSION = "1.5.0";

	/**
	 * Set by the constructor and cleared by quitApp; getDisplay, getDisplayManager and quitApp all
	 * go through it.
	 */
	public static CellBox cellbox;
	public static IndexStore cs;
	
	public static Image[] images;
	/**
	 * Indices into images. TemplateForm looks up icons by their position in its type list, so this
	 * order must stay contact, card, login, note, and ICOUNT sizes the array.
	 */
	public static final int ICONTACT = 0, ICARD = 1, ILOGIN = 2, INOTE=3, ICOUNT = 4; 
	
	private Display display;
	private DisplayManager displayManager;
	private PasswordScreen mainScreen;
	
	public CellBox()
	{
		cellbox = this;
		
		images = new Image[ICOUNT];

		Messages.loadDefaultLocale();
		
		display = Display.getDisplay(this);
		
		int height = display.getBestImageHeight(Display.LIST_ELEMENT);
		int width = display.getBestImageWidth(Display.LIST_ELEMENT);
		// If one load fails, it and the later entries stay null and the MIDlet still starts.
		try {
			images[ICONTACT] = scale(Image.createImage("/contact.png"), width, height);
			images[ICARD] = scale(Image.createImage("/card.png"), width, height);
			images[ILOGIN] = scale(Image.createImage("/login.png"), width, height);
			images[INOTE] = scale(Image.createImage("/note.png"), width, height);
		}
		catch(Throwable t) {
			t.printStackTrace();
		}
		
		mainScreen = new PasswordScreen();
		displayManager = new DisplayManager(display, mainScreen);
	}

	/**
	 * Lets OptionsForm swap in a freshly built screen, so a later startApp shows that one.
	 */
	public void setMainScreen(PasswordScreen mainScreen) {
		this.mainScreen = mainScreen;
	}

	/* (non-Javadoc)
	 * @see javax.microedition.midlet.MIDlet#startApp()
	 */
	public void startApp() {
		Display.getDisplay(this).setCurrent(mainScreen);
	}
	
	/* (non-Javadoc)
	 * @see javax.microedition.midlet.MIDlet#pauseApp()
	 */
	public void pauseApp() {} 

	/* (non-Javadoc)
	 * @see javax.microedition.midlet.MIDlet#destroyApp(boolean)
	 */
	public void destroyApp(boolean unconditional) {
	}
	
	public static void quitApp()
	{
		cellbox.destroyApp(true);
		cellbox.notifyDestroyed();
		cellbox = null;
	}

	public static Display getDisplay()
	{
		return Display.getDisplay(cellbox);
	}

	public static DisplayManager getDisplayManager()
	{
		return cellbox.displayManager;
	}
	
	// nearest-neighbour resize of the image
	public static Image scale(Image original, int newWidth, int newHeight)
	{
		Image scaled;
		
		int srcWidth = original.getWidth();
		int srcHeight = original.getHeight();
		int[] inRgbData = new int[srcWidth*srcHeight];
		original.getRGB(inRgbData, 0, srcWidth, 0, 0, srcWidth, srcHeight);

		int[] outRgbData = new int[newWidth*newHeight];

		// Each output pixel copies the source pixel at (x*srcWidth/newWidth,
		// y*srcHeight/newHeight) using integer division. For example, a 32x32 icon scaled to 16x16
		// maps output (5,3) to source (10,6). The row is divided before it is multiplied by
		// srcWidth, so the offset always lands on the start of a whole source row.
		for(int outX,outY,y=0;y<newHeight;y++)
			for(outY=y*srcHeight/newHeight*srcWidth,outX=0;outX<newWidth;outX++)
				outRgbData[y*newWidth+outX]=inRgbData[outY+outX*srcWidth/newWidth];

		// Passing true keeps the source alpha, so transparent icon edges stay transparent.
		scaled = Image.createRGBImage(outRgbData, newWidth, newHeight, true);
		
		return scaled;
	}

}
