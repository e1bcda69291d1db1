/*
 * Name-entry screen shown after a game with the saved score. Each paint call lays out the title,
 * score, prompt and a grey input box, blinks a cursor, shows a refusal message for a while if one
 * is pending, and then calls handleInput. handleInput does phone-style multi-tap editing within
 * six characters, with cursor moves and deletion. It shares tapTicks with paint, which counts up
 * the frames since the last keypress. On confirm, the name is checked against a word list; an
 * accepted name is saved as the nickname and committed before the screen moves on.
 */
import javax.microedition.lcdui.Graphics;

public class NameEntry implements Renderable, GameConstants {

    /**
     * This is null until the first paint creates it. handleInput runs only from paint, after that
     * point, so it always sees a buffer.
     */
    StringBuffer name;
    int selectedIndex = 0;
    /**
     * Counts frames since the last insert or cycle. The counter stops at 30, and left/right moves
     * jump it straight to 30.
     */
    int tapTicks = 0;
    /**
     * Insertion point within name, kept between 0 and the name's length.
     */
    int cursor = 0;
    /**
     * The key index of the last insert, or -1 for none. With -1, the next press always inserts
     * instead of cycling.
     */
    int lastKey = -1;
    int charIndex = -1;
    int keyGroup = -1;
    int blinkCounter = 0;
    /**
     * The cursor is hidden on every frame whose counter is a multiple of 6, so it is off one frame
     * in six.
     */
    int blinkInterval = 6;
    int boxWidth;
    int boxHeight;
    int boxX;
    int boxY;
    boolean showingRefusal = false;
    public int refusalTimer = 0;
    GameCanvas canvas;
    PageController controller;

    public NameEntry(GameCanvas canvas, PageController controller) {
        this.canvas = canvas;
        this.controller = controller;
    }

    public void paint(Graphics graphics) {
        int fontHeight = canvas.resources.font.lineHeight();
        int divisor = 10;
        canvas.drawBackdrop(graphics, 0);
        // First pass: gap is a tenth of what half the screen leaves after five lines. Then extent
        // becomes the block's real height so it can be centred. For example, with height 320 and
        // lines of 16, extent is 160-80=80 and gap is 8. extent then becomes 80+80=160, so the
        // text starts at y=80.
        int extent = (canvas.screenHeight >> 1) - fontHeight * 5;
        int gap = extent / divisor;
        int centerX = canvas.screenWidth >> 1;
        int centerY = canvas.screenHeight >> 1;
        extent = divisor * gap + fontHeight * 5;
        int y = centerY - (extent >> 1);
        canvas.resources.font.drawString(graphics, canvas.texts.get(31), centerX, y, 17);
        y += (gap << 1) + fontHeight;
        canvas.resources.font.drawString(graphics, "" + canvas.savedState.score, centerX, y, 17);
        y += gap + fontHeight;
        canvas.resources.font.drawString(graphics, canvas.texts.get(67), centerX, y, 17);
        y += (gap << 1) + fontHeight;
        // The box is wide enough for six wide letters and the cursor.
        this.boxWidth = canvas.resources.font.charWidth('W') * 6 + canvas.resources.font.charWidth('|');
        this.boxX = (canvas.screenWidth >> 1) - (this.boxWidth >> 1);
        // The box starts one gap above the text row and is one line plus one gap tall, and textY
        // centres the text line inside it.
        this.boxY = y - gap;
        this.boxHeight = canvas.resources.font.lineHeight() + gap;
        int textY = this.boxY + (this.boxHeight >> 1) - (fontHeight >> 1);
        // 8421504 is 0x808080, equal red, green and blue.
        graphics.setColor(8421504);
        graphics.fillRect(this.boxX, this.boxY, this.boxWidth, this.boxHeight);
        int offset = 0;
        if (this.name != null) {
            canvas.resources.font.drawString(graphics, "" + this.name, canvas.screenWidth >> 1, textY, 17);
        } else {
            // On the first frame the box is empty and the buffer is created here, so getCursorX
            // below has a name to measure.
            this.name = new StringBuffer("");
        }

        canvas.resources.font.drawString(graphics, canvas.texts.get(105), canvas.screenWidth >> 1, this.boxY + this.boxHeight + (gap << 1), 17);
        int cursorX = this.getCursorX();
        ++this.blinkCounter;
        // Wrapping at 2000 keeps the counter small. The blink period of 6 carries across the wrap.
        if (this.blinkCounter > 2000) {
            this.blinkCounter = 0;
        }

        if (this.blinkCounter % this.blinkInterval != 0) {
            canvas.resources.font.drawChar(graphics, '|', cursorX, textY, 17);
        }

        // tapTicks stops at 30. Reaching 30 closes the window in which pressing the same key
        // cycles its character.
        if (this.tapTicks < 30) {
            ++this.tapTicks;
        }

        if (this.showingRefusal) {
            // The message stays for 50 frames after refusalTimer is reset to 0, and then the flag
            // is cleared.
            if (this.refusalTimer < 50) {
                canvas.textRenderer.wrapText(canvas.resources.font, canvas.texts.get(65), canvas.screenWidth);
                canvas.textRenderer.draw(graphics, 0, textY + fontHeight + (gap << 1) + (fontHeight + (gap << 1)), 17);
                ++this.refusalTimer;
            } else {
                this.showingRefusal = false;
            }
        }

        // Input is read after drawing, so an edit shows on the next frame.
        this.handleInput();
    }

    public void handleInput() {
        // Key numbers start at 1, so key is -2 when nothing is pressed and otherwise indexes
        // keypadChars.
        int key = canvas.firstPressedKey() - 1;
        // Multi-tap entry: a new key inserts a character, pressing the same key again cycles it.
        if ((key >= 0 && this.cursor < 6) || (this.lastKey == key && this.tapTicks != 30)) {
            // On the second path of the condition, key equals lastKey, which is never -2, so
            // keyGroup is always a valid row here.
            this.keyGroup = key;
            // A different key starts a new character at its first entry. For example, index 2
            // inserts 'A' and moves the cursor past it.
            if (this.lastKey != key && this.name.length() < 6 && this.tapTicks <= 30) {
                this.charIndex = 0;
                this.tapTicks = 0;
                this.lastKey = key;
                if (this.keyGroup >= 0 && this.charIndex >= 0 && this.keyGroup < keypadChars.length && this.charIndex < keypadChars[this.keyGroup].length) {
                    this.name = this.name.insert(this.cursor, keypadChars[this.keyGroup][this.charIndex]);
                    ++this.cursor;
                }
            } else if (this.tapTicks >= 30) {
                this.charIndex = 0;
                // The window opens again only when a character was inserted.
                if (this.keyGroup >= 0 && this.charIndex >= 0 && this.keyGroup < keypadChars.length && this.charIndex < keypadChars[this.keyGroup].length && this.name.length() < 6) {
                    this.tapTicks = 0;
                    this.name = this.name.insert(this.cursor, keypadChars[this.keyGroup][this.charIndex]);
                    ++this.cursor;
                }
            } else if (this.lastKey == key) {
                // The same key within the window cycles the character. Index 2 goes A, B, C, then
                // '2', then wraps back to A.
                ++this.charIndex;
                if (this.charIndex >= keypadChars[this.keyGroup].length) {
                    this.charIndex = 0;
                }

                if (this.keyGroup >= 0 && this.charIndex >= 0 && this.keyGroup < keypadChars.length && this.charIndex < keypadChars[this.keyGroup].length) {
                    // The cursor steps back onto the character just inserted, replaces it, and
                    // then moves back to its place.
                    --this.cursor;
                    if (this.cursor >= 0) {
                        this.name = this.name.deleteCharAt(this.cursor);
                        this.name = this.name.insert(this.cursor, keypadChars[this.keyGroup][this.charIndex]);
                    }

                    ++this.cursor;
                    this.tapTicks = 0;
                }
            }

            canvas.flushKeys(13);
        }
        // Left and right clamp the cursor to the name and close the multi-tap window, so the next
        // press inserts a new character.
        if (canvas.isLeftPressed()) {
            canvas.flushKeys(13);
            --this.cursor;
            this.tapTicks = 30;
            if (this.cursor < 0) {
                this.cursor = 0;
            }
        } else if (canvas.isRightPressed()) {
            canvas.flushKeys(13);
            ++this.cursor;
            this.tapTicks = 30;
            if (this.cursor > this.name.length()) {
                this.cursor = this.name.length();
            }
        } else if (canvas.isKey4Down() || canvas.isKey3Down()) {
            canvas.flushKeys(13);
            --this.cursor;
            // This deletes the character before the cursor. Clearing lastKey makes the next
            // press of any key insert.
            if (this.cursor >= 0 && this.cursor < this.name.length()) {
                this.name = this.name.deleteCharAt(this.cursor);
                this.lastKey = -1;
            } else {
                // With nothing before the cursor, the decrement is undone and nothing is deleted.
                ++this.cursor;
            }
        }
        if (canvas.isBackPressed() || canvas.isOkPressed()) {
            canvas.flushKeys(13);
            // An empty name only shows the refusal and keeps state 13. applyState is not called on
            // this path.
            if (this.name.length() == 0) {
                this.showingRefusal = true;
                canvas.state = 13;
                this.refusalTimer = 0;
            } else {
                // A refused name is also cleared, so the user starts again.
                if (this.isRefusedName(this.name.toString())) {
                    this.showingRefusal = true;
                    this.resetName();
                    canvas.state = 13;
                    this.refusalTimer = 0;
                } else {
                    canvas.setNextState(2);
                    this.showingRefusal = false;
                    canvas.savedState.nickname = this.name.toString();
                    canvas.savedState.commit();
                    this.resetName();
                    canvas.previousState = 13;
                    // When online play is enabled, the screen goes to state 18 with its text
                    // loaded and the scroll reset. Otherwise it goes straight to state 2. Either
                    // way the nickname is committed first.
                    if (canvas.menu.onlineEnabled) {
                        canvas.state = 18;
                        canvas.setNextState(2);
                        canvas.textScroll = 0;
                        this.controller.loadStateText();
                    } else {
                        canvas.state = 2;
                    }
                }
                canvas.applyState();
            }
        } else if (canvas.isSelectPressed()) {
            canvas.flushKeys(13);
            this.resetName();
            canvas.state = 2;
            canvas.applyState();
        }

        // A name longer than six characters is cut back to six. A name of exactly six stays as it
        // is.
        if (this.name.length() > 5) {
            this.name.setLength(6);
        }
    }

    /**
     * Decodes entry 17408 with the platform's default charset and splits it at '\n'. Each line
     * loses its last character and is then compared with the candidate, ignoring case. For
     * example, "abcd" followed by a break is compared as "abc". Text after the final '\n' is never
     * compared.
     */
    public boolean isRefusedName(String candidate) {
        byte[] bytes = ResourceUtil.readBytes(17408);
        String text = new String(bytes);
        String line = "";
        for (int i = 0; i < text.length(); ++i) {
            char ch = text.charAt(i);
            if (ch != '\n') {
                line = line + ch;
            } else {
                // Drop the trailing character before the line break.
                line = line.substring(0, line.length() - 1);
                if (line.equalsIgnoreCase(candidate)) {
                    return true;
                }
                line = "";
            }

        }

        return false;
    }

    /**
     * The name is drawn centred, so the cursor sits at the centre minus half the name's width plus
     * the width of the text before the cursor. For example, with screen 240, name 60 and prefix
     * 20: 120-30+20 = 110.
     */
    public int getCursorX() {
        int totalWidth = canvas.resources.font.bufferWidth(this.name);
        String text = this.name.toString();
        String prefix = text.substring(0, this.cursor);
        int prefixWidth = canvas.resources.font.stringWidth(prefix);
        return (canvas.screenWidth >> 1) - (totalWidth >> 1) + prefixWidth;
    }

    /**
     * Clears the buffer and every multi-tap field. lastKey -1 means the next keypress inserts.
     */
    public void resetName() {
        this.name = new StringBuffer();
        this.selectedIndex = -1;
        this.tapTicks = 0;
        this.cursor = 0;
        this.lastKey = -1;
        this.charIndex = -1;
        this.keyGroup = -1;
    }

}
