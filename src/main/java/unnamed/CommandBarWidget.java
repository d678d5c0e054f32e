package unnamed;

import java.util.Stack;
import javax.microedition.lcdui.Command;

/**
 * <p>A container widget that encloses a single widget and displays two commands
 * in its "softkeys" -- one on the left and one on the right.</p>
 */
public final class CommandBarWidget extends Container implements CommandHost {
    /**
     * Stack sizes start at zero, so any size-based value read here, such as the sideways test,
     * sees 0 until the first layout.
     */
    private final Theme skin;
    private int layoutFlags;
    private final boolean reverseSoftkeys;
    private final boolean softkeysOnSideInLandscape;
    private final Widget container;
    /**
     * The primary and secondary stacks always have the same depth. The top of each is the current
     * command, or null when none is set.
     */
    private final Stack primaryCommands;
    private final Stack secondaryCommands;
    /**
     * True between beginDraw or drawEvent and endDraw. While it is set, pointer and key handling
     * throw, and so does any code that looks up a softkey location.
     */
    private boolean uncommitted;
    private Listener listener;

    /**
     * <p>Sets the listener that should receive notifications when one of the commands associated
     * with this object is selected.</p>
     *
     * @param listener The listener to be notified or null to clear the listener.
     */
 public final void setListener(Listener listener) {
        this.listener = listener;
    }
    
    
    private void drawSoftkeyBackground(GraphicsCanvas canvas, int x, int y, int width, int height, boolean raised) {
        int startColor = skin.getSoftkeyGradientStart(raised);
        int endColor = skin.getSoftkeyGradientEnd(raised);
        
        MailController.fillHorizontalGradient(canvas, startColor, endColor, x, y, width, height);
    }

    /**
     * The bar is one and a half lines of the softkey font, e.g. a font height of 16 gives 24.
     */
    private int getBarHeight() {
        Font2 font = skin.getSoftkeyFont();
        return (font.getHeight() * 3) / 2;
    }
    

    /**
     * {@inheritDoc}
     */
    public final int getPreferredWidth() {
        // Asks for all the space the parent offers.
        return Integer.MAX_VALUE;
    }

    /**
     * {@inheritDoc}
     */
    public final int getPreferredHeight() {
        return Integer.MAX_VALUE;
    }

    /**
     * <p>Gets the Listener that is currently attached to this object.</p>
     *
     * @return The current Listener for this object or null if no Listener is assigned.
     */
    public final Listener getListener() {
        return listener;
    }
    

    /**
     * @return The secondary command that is currently set.
     */
    private TextStyle secondaryCommand() {
        return (TextStyle) secondaryCommands.peek();
    }

    /**
     * @return The primary command that is currently set.
     */
    private TextStyle primaryCommand() {
        return (TextStyle) primaryCommands.peek();
    }
        

    /**
     * <p>Removes all of the commands currently associated with this CommandBar</p>
     */
    public final void beginDraw() {
        // Only the top entries are replaced with null, so the history depth is unchanged.
        uncommitted = true;
        primaryCommands.pop();
        secondaryCommands.pop();
        primaryCommands.push(null);
        secondaryCommands.push(null);
    }

    /**
     * <p>Restores the last-saved set of commands in this CommandBar.</p>
     */
    public final void popScreen() {
       // Pops must pair with an earlier pushScreen. Popping the set pushed by the constructor
       // empties both stacks, and the next peek throws EmptyStackException.
       checkUncommitted();
       primaryCommands.pop();
       secondaryCommands.pop();
       // the restored commands may sit in other bars: commit them as endDraw does
       uncommitted = true;
       endDraw();
    }
    
    /**
     * <p>Saves the current set of commands within this CommandBar widget
     * and clears this object to allow new commands to be added.</p>
     */
    public final void pushScreen() {
        checkUncommitted();
        // Both stacks grow together so they stay the same depth.
        int size = primaryCommands.size() + 1;
        primaryCommands.ensureCapacity(size);
        secondaryCommands.ensureCapacity(size);
        primaryCommands.push(null);
        secondaryCommands.push(null);
        // Flags are not recomputed here, so this repaints the bars laid out for the previous set.
        layoutSoftkeys();
    }

    public CommandBarWidget(Widget container, BaseMidlet midlet, Theme skin) {
        this.primaryCommands = new Stack();
        this.secondaryCommands = new Stack();
        
        reverseSoftkeys = TextUtil.parseBoolean(midlet.getProperty("ReverseSoftkeys"), false);
        softkeysOnSideInLandscape = TextUtil.parseBoolean(midlet.getProperty("SoftkeysOnSideInLandscape"), false);
        
        this.container = container;
        this.skin = skin;
        // The skin must already be assigned, because pushScreen reads the softkey font through
        // layoutSoftkeys.
        add(container);
        
        // push an empty set of commands
        pushScreen();
    }
    
    /**
     * Half-open ranges. With a clip at y 100 and height 50, a bar starting at 150 does not
     * intersect.
     */
    private static boolean intersects(GraphicsCanvas canvas, int y, int height) {
      int clipY = canvas.getClipY();
      return y < clipY + canvas.getClipHeight()
        && y + height > clipY;
    }

    private void checkUncommitted() {
        if (uncommitted) {
            throw new RuntimeException("Changes to CommandBarWidget were not committed.");
        }
    }
    

    private void fireCommand(TextStyle style) {
        if (listener != null) {
            listener.onCommand(style, this);
        }
    }
    

    /**
     * <p>Informs this CommandBarWidget that it will be painted at the specified
     * size and lays out the enclosed widget around the softkey bars.</p>
     * @param height The height of the widget to be painted.
     * @param width The width of the widget to be painted.
     */
    public final void layout(int width, int height) {
        super.setSize(width, height);
        // Calls getSoftkeyLocation, so laying out with uncommitted changes throws when a command
        // is set.
        layoutFlags = computeFlags();
        
        // Example: height 320, bar 24, both bars shown. The container sits at y 24 with height
        // 272.
        int barHeight = getBarHeight();
        
        // adjust the area given to the container for the softkey bar(s)
        int heightLeftover = height;
        int containerX = 0;
        int containerY = 0;
        
        if ((layoutFlags & 8) != 0) {  // there is a top command
            heightLeftover -= barHeight;
            containerY += barHeight;
        }
        
        if ((layoutFlags & 0x20) != 0) { // there is a bottom command
            heightLeftover -= barHeight;
        }
        
        // position the container
        container.setPosition(containerX, containerY);
        container.layout(width, heightLeftover);
    }

    private void layoutSoftkeys() {
        int width = this.width;
        
        int barHeight = getBarHeight();
        
        if ((layoutFlags & 8) != 0) {  // there is a top command
            repaint(0, 0, width, barHeight);
        }
        
        if ((layoutFlags & 0x20) != 0) {  // there is a bottom command
            repaint(0, this.height - barHeight, width, barHeight);
        }
    }
    
    /** 
     * This method must be called before attempting to paint this CommandBar or handle events. 
     */
    public final void endDraw() {
        if (uncommitted) {
            // Must be cleared before computeFlags, which calls getSoftkeyLocation, and that throws
            // while changes are uncommitted.
            uncommitted = false;
            
            int flags = computeFlags();
            if (flags != layoutFlags) { // alignment changed
                layoutFlags = flags;
                invalidateLayout();
            }
            
            layoutSoftkeys();
        }
    }
    
    
    /**
     * ORs the locations of both commands. In portrait this gives 33|36 = 0x25, a bottom bar only.
     * Sideways it gives 36|12 = 0x2C, both bars.
     */
    private int computeFlags()
    {
        int flags = 0;
        TextStyle primary = primaryCommand();
        TextStyle secondary = secondaryCommand();

        if (primary != null) {
            flags |= getSoftkeyLocation(primary);
        }

        if (secondary != null) {
            flags |= getSoftkeyLocation(secondary);
        }

        return flags;
    }

    /**
     * <p>Handles a pointer event at the specified coordinates relative to this
     * widget.  A press-like event on a softkey fires that softkey's command.</p>
     *
     * @param event The pointer event to be processed.
     * @param y The vertical coordinate of the location where the event occurred.
     * @param x The horizontal coordinate of the location where the event occurred.
     * @return -2 if a command was fired, -1 otherwise.
     */
    public final int interceptPointerEvent(InputEvent event, int x, int y) {
        checkUncommitted();
        boolean commandHit = false;

        // Only taps are considered. The primary softkey is tested first, so at most one command
        // fires.
        if (event.isTap()) {
            TextStyle primarySoftkey = primaryCommand();
            commandHit = handlePointerOnCommand(primarySoftkey, x, y);
            if (!commandHit) {
                TextStyle secondarySoftkey = secondaryCommand();
                commandHit = handlePointerOnCommand(secondarySoftkey, x, y);
            }
        }

        return commandHit ? -2 : -1;
    }


    /**
     * Asks this widget to consume a key event.
     *
     * @param event The KeyEvent descriptor for the key that was pressed.
     * @return -2 if a command was fired, otherwise the result of the superclass.
     */
    public final int handleKeyEvent(KeyEvent event) {
        checkUncommitted();
        int keyCode = event.virtualKey;
        TextStyle primaryCommand = primaryCommand();
        TextStyle secondaryCommand = secondaryCommand();
        
        // key codes 5 and 6 fire the primary and the secondary command
        if (keyCode == 5 && primaryCommand != null) {
            fireCommand(primaryCommand);
            return -2;
        } else if (keyCode == 6 && secondaryCommand != null) {
            fireCommand(secondaryCommand);
            return -2;
        } else {
            return super.handleKeyEvent(event);
        }
    }
    


    /**
     * <p>Adds the specified command to this CommandBar.</p>
     *
     * @param command The command to add.
     */
    public final void drawEvent(TextStyle command) {
        if (command == null) {
            throw new NullPointerException();
        }
        
        // Set even when the command type is ignored or conflicts, so endDraw is still required
        // afterwards.
        uncommitted = true;
        
        int commandCode = command.type;
        TextStyle conflictingCommand = null;
        
        // Back-like types go to the secondary slot and confirm-like types to the primary slot. A
        // second command for a filled slot throws, and the first one is kept.
        if (commandCode == Command.BACK || commandCode == Command.CANCEL || commandCode == Command.EXIT) {
            conflictingCommand = secondaryCommand();
            if (conflictingCommand == null) {
                secondaryCommands.pop();
                secondaryCommands.push(command);
            }
        } else if (commandCode == Command.OK || commandCode == Command.SCREEN || commandCode == Command.ITEM) {
            conflictingCommand = primaryCommand();
            if (conflictingCommand == null) {
                primaryCommands.pop();
                primaryCommands.push(command);
            }
        } else {
            // Other command types are dropped without error.
            return;
        }
        
        if (conflictingCommand != null) {
            String msg = "The command '" + command.label + "' cannot be added because it conflicts with the existing command '" + conflictingCommand.label + "'";
            throw new RuntimeException(msg);
        }
    }
    

    /**
     * <p>Gets the alignment flags of the softkey that shows the specified
     * command in this CommandBarWidget: 1 for left, 4 for right, 8 for top
     * and 0x20 for bottom.</p>
     *
     * @param command The command to query
     * @return The alignment code.
     */
    public final int getSoftkeyLocation(TextStyle command) {
        if (command == null) {
            throw new NullPointerException("command parameter may not be null");
        }

        // any outstanding ops must be committed before we query
        // the alignment that is currently assigned to a TextStyle
        checkUncommitted();

        // With ReverseSoftkeys, each command takes the other's position.
        TextStyle primaryCommand;
        if (reverseSoftkeys) {
            primaryCommand = secondaryCommand();
        } else {
            primaryCommand = primaryCommand();
        }

        TextStyle secondaryCommand;
        if (reverseSoftkeys) {
            secondaryCommand = primaryCommand();
        } else {
            secondaryCommand = secondaryCommand();
        }

        // Sideways only when the property is set and the widget is wider than tall.
        boolean sideways = (softkeysOnSideInLandscape? width > height : false);

        int location;
        // Matched by identity. A command that was saved by pushScreen is no longer on top and
        // falls through to the exception.
        if (command == primaryCommand) {
            if (sideways) {
                location = 36;  // bottom right
            } else {
                location = 33;  // bottom left
            }
        } else if (command == secondaryCommand) {
            if (sideways) {
                location = 12;  // top right
            } else {
                location = 36;  // bottom right
            }
        } else {
            throw new RuntimeException("The given command is not registered with this CommandBar or it has been pushed into the command history");
        }

        return location;
    }

    

    /**
     * <p>Looks for a pointer event within the softkey of the given command and
     * fires the command if the softkey was hit.</p>
     *
     * @param command The command to query
     * @param y The y-coordinate to examine.
     * @param x The x-coordinate to examine.
     *
     * @return true If the pointer event hit this softkey; false otherwise.
     */
    private boolean handlePointerOnCommand(TextStyle command, int x, int y) {
        if (command == null) {
            return false;
        }

        // Each softkey covers half the width. Example: width 240, so the right key accepts x from
        // 120 up to, but not including, 240.
        int width = this.width;
        int height = this.height;
        int location = getSoftkeyLocation(command);
        int barHeight = getBarHeight();
        
        // find the soft-key offset
        int xOffset;
        if ((location & 1) != 0) {
            xOffset = 0;
        } else if ((location & 4) != 0) {
            xOffset = width / 2;
        } else {
            throw new RuntimeException();
        }

        int yOffset;        
        if ((location & 8) != 0) {
            yOffset = 0;
        } else if ((location & 0x20) != 0) {
            yOffset = height - barHeight;
        } else {
            throw new RuntimeException();
        }
        
        int bottom = yOffset + barHeight;
        int right = xOffset + width / 2;
        
        boolean collision = (xOffset <= x && x < right && yOffset <= y && y < bottom);

        if (collision) {
            fireCommand(command);
        }

        return collision;
    }

    /**
     * Paints the enclosed widget, the softkey bars and the command labels.
     *
     * @param y The vertical coordinate within the current Graphics context corresponding to the top of this container's layout area.
     * @param x The horizontal coordinate within the current Graphics context corresponding to the left edge of this container's layout area.
     * @param canvas The graphics context for the current frame.
     */
    public final void paint(GraphicsCanvas canvas, int x, int y) {
        // Paints the enclosed widget first so the bars and labels are drawn over it.
        super.paint(canvas, x, y);
        int width = this.width;
        int height = this.height;
        int barHeight = getBarHeight();
        
        TextStyle primaryCommand = primaryCommand();
        TextStyle secondaryCommand = secondaryCommand();

        // paint the softkey-bar background
        if ((layoutFlags & 8) != 0) {
            if (intersects(canvas, y, barHeight)) {
              drawSoftkeyBackground(canvas, x, y, width, barHeight, false);  
              
              // draw softkey-bar separator
              canvas.setColor(skin.getSeparatorColor());
              // The top bar's separator lies one pixel below the bar. The bottom bar's separator
              // lies on its first row.
              int separatorY = y + barHeight;
              canvas.drawLine(x, separatorY, x + width, separatorY);
            }
        }
        
        if ((layoutFlags & 0x20) != 0) {
            int barY = y + height - barHeight;
            if (intersects(canvas, barY, barHeight)) {
                drawSoftkeyBackground(canvas, x, barY, width, barHeight, false);

                // draw softkey-bar separator
                canvas.setColor(skin.getSeparatorColor());
                canvas.drawLine(x, barY, x + width, barY);
            }
        }
        
        // paintCommand looks up the location, so painting with uncommitted changes throws when a
        // command is set.
        if (primaryCommand != null) {
            paintCommand(canvas, x, y, primaryCommand);
        }
        if (secondaryCommand != null) {
            paintCommand(canvas, x, y, secondaryCommand);
        }
    }

    private void paintCommand(GraphicsCanvas canvas, int x, int y, TextStyle style) {
        Font2 font = skin.getSoftkeyFont();

        int width = this.width;
        int height = this.height;
        int location = getSoftkeyLocation(style);
        int barHeight = getBarHeight();
        
        if ((location & 8) != 0) {
            // y unchanged
        } else if ((location & 0x20) != 0) {
            y += height - barHeight;
        } else {
            throw new RuntimeException();
        }

        if (intersects(canvas, y, barHeight)) {
            String label = style.label;
            int textWidth = font.stringWidth(label);
            int textHeight = font.getHeight();

            // Position the text
            int textX;
            if ((location & 1) != 0) {
                textX = x + 2;
            } else if ((location & 4) != 0) {
                // Right-aligns the label but never starts left of the middle plus 2. Example:
                // width 240, text 50 gives x 188; text 150 gives x 122, truncated to 116.
                textX = Math.max(x + (width / 2 + 2), x + width - 2 - textWidth);
            } else {
                throw new RuntimeException();
            }
            int textY = y + (barHeight - textHeight) / 2;

            int maxTextWidth = width / 2 - 4;

            int textColor = skin.getSoftkeyTextColor();
            canvas.setColor(textColor);
            canvas.setFont(font);
            TextUtils.drawTruncated(canvas, textX, textY, label, maxTextWidth);
        }
    }
}
