/*
 * Defines a Metal theme with a fixed six-color palette, one shared font for every text category,
 * and option-pane icons replaced by images loaded from this class's package. Each font getter
 * reads the static field at call time, so setFont changes what later lookups return, while the
 * colors are constants.
 */
package com.hg.start;

import java.awt.Font;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.UIDefaults;
import javax.swing.plaf.ColorUIResource;
import javax.swing.plaf.FontUIResource;
import javax.swing.plaf.metal.DefaultMetalTheme;

public class XMetalTheme extends DefaultMetalTheme {

    private static final ColorUIResource primary1Color =
            new ColorUIResource(0x6382bf);
    private static final ColorUIResource primary2Color =
            new ColorUIResource(0xa3b8cc);
    private static final ColorUIResource primary3Color =
            new ColorUIResource(0xb8cfe5);
    private static final ColorUIResource secondary1Color =
            new ColorUIResource(0x7a8a99);
    private static final ColorUIResource secondary2Color =
            new ColorUIResource(0xb8cfe5);
    private static final ColorUIResource secondary3Color =
            new ColorUIResource(0xeeeeee);

    /**
     * Shared by all six font getters; being static and mutable, every instance of the theme sees
     * the same value.
     */
    public static FontUIResource font = new FontUIResource(Font.DIALOG, Font.PLAIN, 12);

    @Override
    protected ColorUIResource getPrimary1() {
        return primary1Color;
    }

    @Override
    protected ColorUIResource getPrimary2() {
        return primary2Color;
    }

    @Override
    protected ColorUIResource getPrimary3() {
        return primary3Color;
    }

    @Override
    protected ColorUIResource getSecondary1() {
        return secondary1Color;
    }

    @Override
    protected ColorUIResource getSecondary2() {
        return secondary2Color;
    }

    @Override
    protected ColorUIResource getSecondary3() {
        return secondary3Color;
    }

    @Override
    public String getName() {
        return "XDOC";
    }

    @Override
    public FontUIResource getControlTextFont() {
        return font;
    }

    @Override
    public FontUIResource getSystemTextFont() {
        return font;
    }

    @Override
    public FontUIResource getUserTextFont() {
        return font;
    }

    @Override
    public FontUIResource getMenuTextFont() {
        return font;
    }

    @Override
    public FontUIResource getWindowTitleFont() {
        return font;
    }

    @Override
    public FontUIResource getSubTextFont() {
        return font;
    }

    /**
     * Affects only lookups made after the call; components already styled keep their old font.
     */
    public static void setFont(Font fnt) {
        font = new FontUIResource(fnt);
    }

    @Override
    public void addCustomEntriesToTable(UIDefaults table) {
        // Pairs each OptionPane icon key with an image found next to this class, overriding the
        // Metal defaults for those keys.
        Object[] uiDefaults = {
            "OptionPane.errorIcon", loadIcon("error.png"),
            "OptionPane.informationIcon", loadIcon("info.png"),
            "OptionPane.questionIcon", loadIcon("question.png"),
            "OptionPane.warningIcon", loadIcon("warning.png"),};
        table.putDefaults(uiDefaults);
    }

    private Object loadIcon(String name) {
        URL url = getClass().getResource(name);
        return new ImageIcon(url);
    }
}
