/*
 * One class with several roles, chosen by constructor. Wrapping a Graphics it draws shapes, images
 * and text; wrapping a Font, optionally with its own colour, it measures and draws text; wrapping
 * an Image it is a drawable picture; built with a BaseMidlet it runs a low-priority render loop
 * for a root widget. The loop ticks about every 20 ms under the display lock, animates the root,
 * relayouts it when dirty and repaints its dirty bounds through the MainCanvas given to init.
 * Input, paint and resize count as activity; after idleTimeout ms without activity the loop goes
 * idle and waits up to 500 ms per pass until activity wakes it. stop ends the loop and start
 * replaces its thread.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GraphicsCanvas implements Runnable, EventHandler, Font2 {
	/**
	 * The font this object measures with and, in the font role, draws with.
	 */
	private Font font;
	private BaseMidlet display;
	public Image image;
	public Graphics graphics;
	/**
	 * The Font2 that string drawing delegates to; in the Graphics role it starts as the Graphics'
	 * current font.
	 */
	private Font2 textFont;
	private MainCanvas screen;
	/**
	 * Time of the previous tick, used to work out each tick's duration.
	 */
	private long lastTick;
	/**
	 * Limits render error logging to one entry per 5000 ms.
	 */
	private long lastErrorTime;
	private int width;
	/**
	 * Screen size from onResize in the loop role; in the font role height holds the font's colour
	 * instead.
	 */
	private int height;
	private boolean idle;
	private boolean stopped;
	// the render loop that runs: a loop that a later start replaced ends
	private Thread loop;
	// the font has its own colour, which it applies before drawing
	private boolean hasColor;
	/**
	 * Time of the last input, paint or resize; the loop reads it under the display lock.
	 */
	private long lastActivity;
	/**
	 * A negative value keeps the loop ticking without ever going idle; the loop constructor sets
	 * one minute.
	 */
	private long idleTimeout;
	public ErrorCallback overlayView;
	public Widget root;

	/**
	 * Each input handler forwards to the root and reports the event handled unless the result is
	 * -1; without a root nothing is handled.
	 */
	public final boolean handleKey(KeyEvent event) {
		if (root != null) {
			return processResult(root.handleKeyEvent(event));
		}

		return false;
	}

	public final boolean handleEvent(InputEvent event) {
		if (root != null) {
			return processResult(root.handlePointerEvent(event, event.x, event.y));
		}

		return false;
	}

	public final boolean handleKeyRelease(KeyEvent event) {
		if (root != null) {
			return processResult(root.handleKeyRelease(event));
		}

		return false;
	}

	public final void paint(GraphicsCanvas canvas) {
		markActive();

		if (root != null) {
			root.paint(canvas, 0, 0);
		}
	}

	public void run() {
		for (;;) {
			// Checked on every pass, so stop takes effect within one tick.
			if (stopped || loop != Thread.currentThread()) {
				return;
			}

			waitWhileIdle();

			try {
				synchronized (display.getDisplayLock()) {
					if (root != null) {
						long currentTime = display.now();
						// The duration passed on is at least 20 ms: ticks 5 ms apart still animate
						// by 20.
						long tickDuration = Math.max(20, (int)(currentTime - lastTick));
						lastTick = currentTime;
						root.animateTo((int)tickDuration);
						processRoot();
					}
				}
			} catch (Throwable throwable) {
				long currentTime = display.now();
				long timeSinceError = currentTime - lastErrorTime;
				boolean shouldShowError = timeSinceError >= 5000;
				if (shouldShowError) {
					lastErrorTime = currentTime;
					Log.error("render", throwable);
				}
			}

			// pause the loop once no activity happened for the idle timeout
			if (idleTimeout >= 0) {
				long elapsed = 0;

				synchronized (display.getDisplayLock()) {
					elapsed = display.now() - lastActivity;
				}

				if (elapsed >= idleTimeout) {
					markIdle();
				} else {
					try {
						Thread.sleep(20);
					} catch (InterruptedException exception) {
					}
				}
			} else {
				try {
					Thread.sleep(20);
				} catch (InterruptedException exception) {
				}
			}
		}
	}

	/**
	 * Waits on this object, which clearIdle notifies, so activity ends the wait early.
	 */
	private synchronized void waitWhileIdle() {
		// idle: tick slowly, so that what the network changes still shows
		if (idle) {
			try {
				wait(500);
			} catch (InterruptedException ex) {
			}
		}
	}

	/**
	 * Relayouts a dirty root, then repaints only its dirty bounds and skips empty ones.
	 */
	private void processRoot() {
		if (root.isDirty()) {
			root.relayout();
		}

		Bounds rootBounds = root.getDirtyBounds();

		if (rootBounds != null) {
			int width = rootBounds.getWidth();

			if (width != 0 && rootBounds.getHeight() != 0) {
				screen.repaintArea(rootBounds);
			}
		}
	}

	/**
	 * Runs on the font object before each draw: it applies the font's own colour, if it has one,
	 * and then its font to the target Graphics.
	 */
	private void prepareGraphics(Graphics graphics) {
		if (hasColor) {
			// In the font role height holds the colour.
			int color = height;
			graphics.setColor(color);
		}

		graphics.setFont(font);
	}

	/**
	 * Sizes 1, 2 and 3 map to the small, medium and large system sizes; any other value goes to
	 * Font.getFont unchanged. The result is a font-role instance that has its own colour only when
	 * hasColor is set, and it is passed through wrapIfJapanese.
	 */
	public Font2 createFont(int size, boolean bold, boolean underlined, int color, boolean hasColor) {
		int style;

		if (bold) {
			style = Font.STYLE_BOLD;
		} else {
			style = Font.STYLE_PLAIN;
		}

		if (underlined) {
			style |= Font.STYLE_UNDERLINED;
		}

		switch (size) {
		case 1:
			size = Font.SIZE_SMALL;
			break;

		case 2:
			size = Font.SIZE_MEDIUM;
			break;

		case 3:
			size = Font.SIZE_LARGE;
			break;
		}

		Font localFont = Font.getFont(Font.FACE_SYSTEM, style, size);

		GraphicsCanvas font;
		if (hasColor) {
			font = new GraphicsCanvas(localFont, color);
		} else {
			font = new GraphicsCanvas(localFont, false);
		}

		return HttpResource.wrapIfJapanese(font);
	}

	/**
	 * Intersects the request with the current clip and clamps negative sizes to 0: a clip of
	 * 0,0,100,100 and a request of 50,50,100,100 give 50,50,50,50.
	 */
	public void clipRect(int clipX, int clipY, int clipWidth, int clipHeight) {
		int targetX = this.getClipX();
		int targetY = this.getClipY();
		int maxX = targetX + this.getClipWidth();
		int maxY = targetY + this.getClipHeight();
		targetX = Math.max(targetX, clipX);
		targetY = Math.max(targetY, clipY);
		clipWidth = Math.min(maxX, clipX + clipWidth) - targetX;
		clipHeight = Math.min(maxY, clipY + clipHeight) - targetY;
		this.graphics.clipRect(targetX, targetY, Math.max(clipWidth, 0), Math.max(clipHeight, 0));
	}

	public void fillRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight) {
		this.graphics.fillRoundRect(x, y, width, height, arcWidth, arcHeight);
	}

	public void drawRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight) {
		this.graphics.drawRoundRect(x, y, width, height, arcWidth, arcHeight);
	}

	public void fillTriangle(int x1, int y1, int x2, int y2, int x3, int y3) {
		this.graphics.fillTriangle(x1, y1, x2, y2, x3, y3);
	}

	public void fillRect(int x, int y, int width, int height) {
		this.graphics.fillRect(x, y, width, height);
	}

	public void setClip(int x, int y, int width, int height) {
		this.graphics.setClip(x, y, width, height);
	}

	public void drawLine(int x1, int y1, int x2, int y2) {
		this.graphics.drawLine(x1, y1, x2, y2);
	}

	public void drawRect(int x, int y, int width, int height) {
		this.graphics.drawRect(x, y, width, height);
	}

	/**
	 * Anchor 20 is TOP | LEFT in MIDP, so x and y give the image's top-left corner; a canvas
	 * without an image draws nothing.
	 */
	public void drawImage(GraphicsCanvas toDraw, int x, int y) {
		Image image = toDraw.image;

		if (image != null) {
			this.graphics.drawImage(image, x, y, 20);
		}
	}

	/**
	 * Gives the root the full screen size and invalidates it; init, setRoot and onResize call
	 * this.
	 */
	private void layoutRoot() {
		if (root != null) {
			root.layout(0, 0, width, height);
			root.invalidate();
		}
	}

	/**
	 * Notifies the waiting loop only when it is idle and returns whether it was.
	 */
	private synchronized boolean clearIdle() {
		if (idle) {
			boolean wasIdle = idle;
			idle = false;
			notify();
			return wasIdle;
		}

		return false;
	}

	/**
	 * Repaints and marks activity whether or not the event was handled.
	 */
	private boolean processResult(int result) {
		boolean handled = result != -1;
		processRoot();
		markActive();
		return handled;
	}

	public void setColor(int color) {
		if (graphics == null) {
			// a font: its own colour
			setHeight(color);
			return;
		}
		this.graphics.setColor(color);
	}

	public int charWidth(char charToMeasure) {
		return this.font.charWidth(charToMeasure);
	}

	public int stringWidth(String stringToMeasure) {
		return this.font.stringWidth(stringToMeasure);
	}

	/**
	 * The image height when wrapping an image, otherwise the font's line height.
	 */
	public int getHeight() {
		return (image != null) ? image.getHeight() : this.font.getHeight();
	}

	public int getClipWidth() {
		return this.graphics.getClipWidth();
	}

	public int getClipX() {
		return this.graphics.getClipX();
	}

	public int getColor() {
		if (graphics == null) {
			// a font: its own colour
			return getLineHeight();
		}
		return this.graphics.getColor();
	}

	public int getClipY() {
		return this.graphics.getClipY();
	}

	public int getClipHeight() {
		return this.graphics.getClipHeight();
	}

	public int getImageHeight() {
		return this.image.getHeight();
	}

	public int getImageWidth() {
		return this.image.getWidth();
	}

	/**
	 * Passes menu updates on only when the root implements MenuUpdateListener.
	 */
	public final void onUpdate(MenuBuilder menu) {
		if (root instanceof MenuUpdateListener) {
			((MenuUpdateListener) root).onUpdate(menu);
		}
	}

	/**
	 * Both this and getMenuBuilder need the screen set by init.
	 */
	public final CommandHost getDialog() {
		return this.screen.getScreen();
	}

	public final MenuBuilder getMenuBuilder() {
		return this.screen.getMenuBuilder();
	}

	private static Graphics graphicsOf(GraphicsCanvas canvas) {
		return canvas.graphics;
	}

	public Font2 getFont() {
		return this.textFont;
	}

	/**
	 * Returns the height field, which is the screen height in the loop role; in the font role
	 * getColor reads it as the colour.
	 */
	public int getLineHeight() {
		return this.height;
	}

	public GraphicsCanvas(boolean useOverlay) {
	}

	public GraphicsCanvas(boolean useOverlay, boolean flush) {
	}

	/**
	 * A font with its own colour, stored in height.
	 */
	public GraphicsCanvas(Font measuredFont, int color) {
		this.hasColor = true;
		this.font = measuredFont;
		this.height = color;
	}

	public GraphicsCanvas(Font renderingFont, boolean hasColor) {
		this.hasColor = true;
		this.font = renderingFont;
		this.hasColor = hasColor;
	}

	/**
	 * hasColor is set and height stays 0, so drawing with this font applies colour 0.
	 */
	public GraphicsCanvas(Font renderingFont) {
		this.hasColor = true;
		this.font = renderingFont;
	}

	/**
	 * Loop role: starts idle with a one-minute timeout and at once starts a minimum-priority loop
	 * thread.
	 */
	public GraphicsCanvas(BaseMidlet display) {
		this.idle = true;
		this.idleTimeout = 60000L;
		this.display = display;
		lastTick = display.now();
		lastActivity = display.now();
		Thread localThread = new Thread(this);
		loop = localThread;
		localThread.setPriority(1);
		localThread.start();
	}

	/**
	 * Graphics role; the text font is the Graphics' current font in the font role, passed through
	 * wrapIfJapanese.
	 */
	public GraphicsCanvas(Graphics gfx) {
		this.graphics = gfx;
		this.textFont = HttpResource.wrapIfJapanese(new GraphicsCanvas(gfx.getFont()));
	}

	public GraphicsCanvas(Image img) {
		this.image = img;
	}

	/**
	 * Must run before the loop repaints, since processRoot and the menu getters use screen.
	 */
	public final void init(MainCanvas canvas) {
		this.screen = canvas;
		this.layoutRoot();
	}

	public final void setRoot(Widget root) {
		this.root = root;
		this.layoutRoot();
	}

	public void setFont(Font2 textFont) {
		this.textFont = textFont;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	/**
	 * The loop sees the flag on its next pass and returns.
	 */
	public final synchronized void stop() {
		this.stopped = true;
	}

	private synchronized void markIdle() {
		this.idle = true;
	}

	public GraphicsCanvas() {
		this(false);
	}

	private void markActive() {
		lastActivity = display.now();
		clearIdle();
	}

	/**
	 * Restarts only after stop; the new thread replaces loop, so an old thread that is still
	 * sleeping exits at its next check.
	 */
	public final synchronized void start() {
		if (stopped) {
			stopped = false;
			Thread thread = new Thread(this);
			loop = thread;
			thread.setPriority(1);
			thread.start();
		}
	}

	public final void initialize() {
	}

	/**
	 * Font-role drawing: this object is the font and canvas is the target; anchor 20 places text
	 * by its top-left corner.
	 */
	public void drawChars(GraphicsCanvas canvas, char[] data, int offset, int length, int x, int y) {
		Graphics graphics = graphicsOf(canvas);
		prepareGraphics(graphics);
		graphics.drawChars(data, offset, length, x, y, 20);
	}

	public void drawSubstring(GraphicsCanvas canvas, String text, int offset, int length, int x, int y) {
		Graphics graphics = graphicsOf(canvas);
		prepareGraphics(graphics);
		graphics.drawSubstring(text, offset, length, x, y, 20);
	}

	public void drawString(GraphicsCanvas canvas, String text, int x, int y) {
		Graphics graphics = graphicsOf(canvas);
		prepareGraphics(graphics);
		graphics.drawString(text, x, y, 20);
	}

	/**
	 * Graphics-role drawing passes this object as the target to textFont, which draws through the
	 * font-role methods.
	 */
	public void drawSubstring(String text, int offset, int length, int x, int y) {
		textFont.drawSubstring(this, text, offset, length, x, y);
	}

	public void drawChars(char[] data, int offset, int length, int x, int y) {
		textFont.drawChars(this, data, offset, length, x, y);
	}

	public void drawString(String text, int x, int y) {
		textFont.drawString(this, text, x, y);
	}

	/**
	 * Image-role factories that wrap a newly decoded Image.
	 */
	public GraphicsCanvas createImage(byte[] bytes, int offset, int length) {
		Image image = Image.createImage(bytes, offset, length);
		return new GraphicsCanvas(image);
	}

	public GraphicsCanvas createImage(String path) throws java.io.IOException {
		Image image = Image.createImage(path);
		return new GraphicsCanvas(image);
	}

	/**
	 * Stores the size, lays the root out again and wakes the loop.
	 */
	public final void onResize(int width, int height) {
		this.width = width;
		this.height = height;
		this.layoutRoot();
		this.markActive();
	}

	public void translate(int x, int y) {
		this.graphics.translate(x, y);
	}

	public int charsWidth(char[] data, int offset, int length) {
		return font.charsWidth(data, offset, length);
	}

	public int substringWidth(String text, int offset, int length) {
		return font.substringWidth(text, offset, length);
	}
}
