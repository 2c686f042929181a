/*
 * Draws a centered popup panel holding either one message or a scrolling text list, keeping scroll
 * and selection in static state shared by all callers. The screen-size setters must run before
 * initPopup, which loads the popup image and derives the list area and row counts from it.
 * drawListMode records the item count that the scroll methods clamp against, so a list is drawn
 * before it is scrolled. In plain mode selectedIndex is the first shown row and scrollRows moves
 * it; in selectable mode it is the highlighted row, topIndex is the first shown row, and scrollBy
 * moves both.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Popup list menu tool class
 */
public final class PopupList {
    private static TextRenderer textRenderer;
    private static Image popupImage;
    private static Sprite popupSprite;
    /**
     * First row shown in selectable mode; scrollBy and setSelectedIndex keep the selected row
     * inside the window that starts here.
     */
    private static int topIndex = 0;
    private static int selectedIndex = 0;
    /**
     * Length of the list last drawn; it stays 0 until drawListMode runs and again after resetList.
     */
    private static int itemCount = 0;
    public static int visibleRows;
    public static int maxVisibleRows;
    private static int screenWidth;
    private static int screenHeight;
    public static int scrollBarOffset = 15;
    public static int[] listPosition = new int[2];
    public static int[] listSize = new int[2];
    public static int[] listColors = new int[] {0xFFFFFFFF, 0xFFFFB2A4};
    public static int textOffset = 15;
    public static int edgeWidth = 5;

    public static final void drawMessage(final Graphics g, final String msg) {
        drawPopupBackground(g, screenWidth, screenHeight);

        if (msg != null) {
            // The text is centered horizontally on the screen and placed 12 pixels below the
            // popup's top edge.
            textRenderer.drawText(g, msg,
                screenWidth / 2
                - textRenderer.getStringWidth(msg) / 2,
                screenHeight / 2 - getPopupHeight() / 2 + 12,
                Graphics.LEFT | Graphics.TOP);
        }
    }

    public static final void drawList(final Graphics g, final String[] messages) {
        drawListMode(g, messages, false);
    }

    public static final void drawListMode(final Graphics g, final String[] messages, final boolean selectable) {
        itemCount = messages.length;
        if (selectable) {
            // i is the on-screen row and j the list index, so rows are drawn from topIndex at a
            // pitch of text height plus 4.
            for (int i = 0, j = topIndex; i < Math.min(maxVisibleRows, messages.length); i++, j++) {
                if (j == selectedIndex) {
                    g.setColor(0xCD0B60);
                    g.fillRoundRect(listPosition[0], listPosition[1] - 2 + (textRenderer.getHeight() + 4) * i,
                        listSize[0], textRenderer.getHeight() + 4, 3, 3);
                }
                textRenderer.drawText(g, messages[j],
                        screenWidth / 2
                        - textRenderer.getStringWidth(messages[j]) / 2,
                    listPosition[1] + i * (textRenderer.getHeight() + 4),
                    Graphics.LEFT | Graphics.TOP);
            }

            if (messages.length > maxVisibleRows) {
                // The track has one position per possible topIndex, and the remainder is added so
                // the thumb reaches the bottom: with height 100, 6 items and 4 rows there are 3
                // positions, the thumb is 33 + 1 = 34, and at topIndex 2 it spans 66 to 100.
                int barHeight = listSize[1] / (messages.length - maxVisibleRows + 1)
                    + listSize[1] % (messages.length - maxVisibleRows + 1);
                int offSet = 0;
                if (topIndex > 0) {
                    offSet = topIndex * (listSize[1] / (messages.length - maxVisibleRows + 1));
                }

                //draw scroller box
                g.setColor(0x000000);
                // The track sits to the right of the list area, one space width plus
                // scrollBarOffset away, and is 3 pixels wide.
                g.fillRect(listPosition[0] + listSize[0] + textRenderer.getStringWidth(" ")
                    + scrollBarOffset,
                    listPosition[1], 3, listSize[1]);

                //draw scroller bar
                g.setColor(0x5A94F9);
                g.fillRect(listPosition[0] + listSize[0] + textRenderer.getStringWidth(" ")
                    + scrollBarOffset,
                    listPosition[1] + offSet, 3, barHeight);
            }
        } else {
            // selectedIndex serves here as the first visible row, and text is left-aligned at a
            // pitch of text height plus 3.
            for (int i = 0; i < Math.min(visibleRows, messages.length); i++) {
                textRenderer.drawText(g, messages[selectedIndex + i], listPosition[0],
                    listPosition[1] + i * (textRenderer.getHeight() + 3), Graphics.LEFT | Graphics.TOP);
            }

            if (messages.length > visibleRows) {
                // Multiplying before dividing: height 100, 6 items, 4 rows and selectedIndex 2
                // give 200 / 3 = 66.
                int offSet = selectedIndex * listSize[1] / (messages.length - visibleRows + 1);
                int barHeight = listSize[1] / (messages.length - visibleRows + 1)
                    + listSize[1] % (messages.length - visibleRows + 1);
                //draw scroller box
                g.setColor(0x000000);
                g.fillRect(listPosition[0] + listSize[0] + textRenderer.getStringWidth(" ")
                    + scrollBarOffset,
                    listPosition[1], 3, listSize[1]);
                //draw scroller bar
                g.setColor(0x5A94F9);
                g.fillRect(listPosition[0] + listSize[0] + textRenderer.getStringWidth(" ")
                    + scrollBarOffset,
                    listPosition[1] + offSet, 3, barHeight);
            }
        }
    }

    public static final int getPopupHeight() {
        return popupImage.getHeight();
    }

    public static final int getPopupWidth() {
        return popupImage.getWidth();
    }

    private static void drawPopupBackground(final Graphics g, final int screenWidth, final int screenHeight) {
        // The image's right edge lands on the screen's center line, and the mirrored sprite drawn
        // next starts there, so the panel is twice the image width.
        g.drawImage(popupImage,
            screenWidth / 2
            - popupImage.getWidth(),
            screenHeight / 2 - popupImage.getHeight() / 2,
            Graphics.LEFT | Graphics.TOP);

        popupSprite.setPosition(screenWidth / 2,
            screenHeight / 2
            - popupSprite.getHeight() / 2);

        popupSprite.paint(g);
    }

    public static final void scrollRows(final int shift) {
        selectedIndex += shift;

        // When all items fit, the scroll position is pinned to 0; otherwise it ranges from 0 to
        // itemCount - visibleRows.
        if (itemCount > visibleRows) {
            if (selectedIndex < 0)
                selectedIndex = 0;

            if (selectedIndex > itemCount - visibleRows)
                selectedIndex = itemCount - visibleRows;
        } else {
            selectedIndex = 0;
        }
    }

    public static final void scrollBy(final int shift) {
        selectedIndex += shift;

        if (selectedIndex < 0)
            selectedIndex = 0;

        // With itemCount 0 this second clamp leaves the selection at -1.
        if (selectedIndex > itemCount - 1)
            selectedIndex = itemCount - 1;

        // The window moves one row per call: with 4 rows and topIndex 0, moving the selection from
        // 3 to 4 makes topIndex 1.
        if (selectedIndex + 1 > topIndex + maxVisibleRows)
            topIndex++;

        if (selectedIndex < topIndex)
            topIndex--;

    }

    public static final void setSelectedIndex(final int index) {
        selectedIndex = index;

        // Puts the selection on the last visible row; with 4 rows, index 6 gives topIndex 3, so
        // rows 3 to 6 show. Lower indexes leave topIndex unchanged.
        if (selectedIndex + 1 > maxVisibleRows) {
            topIndex = selectedIndex + 1 - maxVisibleRows;
        }
    }

    public static final int getSelectedIndex() {
        return selectedIndex;
    }

    public static final void resetList() {
        selectedIndex = 0;
        itemCount = 0;
        topIndex = 0;
    }

    public static final void initPopup() {
        textRenderer = MainScreen.getTextRenderer();

        //load main popup background images; the right half is the mirrored left half
        try {
            popupImage = Image.createImage("/popup.png");
            popupSprite = new Sprite(popupImage);
            popupSprite.setTransform(Sprite.TRANS_MIRROR);
        } catch (java.io.IOException err) {}

        // The list is inset 40 pixels from each side of the full two-image-wide panel and 55
        // pixels from its top and bottom.
        listPosition[0] = screenWidth / 2 - getPopupWidth() + 40;
        listPosition[1] = screenHeight / 2 - getPopupHeight() / 2 + 55;
        listSize[0] = getPopupWidth() * 2 - 80;
        listSize[1] = (screenHeight / 2 + getPopupHeight() / 2) - listPosition[1] - 55;
        // Rows are 3 pixels apart in plain mode and 4 in selectable mode, so the two row counts
        // can differ.
        visibleRows = listSize[1] / (textRenderer.getHeight() + 3);
        // With a list height of 90 and text height 12, visibleRows is 90 / 15 = 6 and
        // maxVisibleRows is 90 / 16 = 5.
        maxVisibleRows = listSize[1] / (textRenderer.getHeight() + 4);
    }

    public static final void setScreenWidth(final int w) {
        screenWidth = w;
    }

    public static final void setScreenHeight(final int h) {
        screenHeight = h;
    }
}
