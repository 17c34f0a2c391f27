/*
 * Reads one value from a SaveReader, choosing how by a type byte that the caller has already
 * obtained. Codes -4, -3, -2 and 23 give boxed Short, Byte, Boolean and Integer values. Codes 1 to
 * 22 build an object and let it fill itself from the same reader, or call a static reader for 7
 * and 18. Any other code, such as 0 or -1, matches no case, reads nothing and yields null.
 */
package unnamed;

public final class ObjectReader {

    public static Object readValue(SaveReader reader, byte type) {
        // Stays null when no case matches, since the switch has no default.
        Object value = null;
        switch (type) {
            case -4:
                // Each case consumes exactly the bytes its own reader takes, so the stream
                // position after return depends on the type, and a wrong type byte misaligns every
                // later read.
                value = new Short(reader.readShortValue());
                break;
            case -3:
                value = new Byte(reader.readByteValue());
                break;
            case -2:
                value = new Boolean(reader.readBoolean());
                break;
            case 1:
                // Objects are constructed empty and then loaded, so their constructors take no
                // reader data, and the loaded instance itself is returned.
                SaveState saveState = new SaveState();
                saveState.load(reader);
                value = saveState;
                break;
            case 2:
                DisplayGroup displayGroup = new DisplayGroup();
                displayGroup.readState(reader);
                value = displayGroup;
                break;
            case 3:
                IntList intList = new IntList();
                intList.read(reader);
                value = intList;
                break;
            case 4:
                NullTermString nullTermString = new NullTermString();
                nullTermString.readFrom(reader);
                value = nullTermString;
                break;
            case 5:
                ComponentLoader componentLoader = new ComponentLoader();
                componentLoader.load(reader);
                value = componentLoader;
                break;
            case 6:
                GlyphMetrics glyphMetrics = new GlyphMetrics();
                glyphMetrics.load(reader);
                value = glyphMetrics;
                break;
            case 7:
                // Here the static helper's return value is the result, and no instance is created
                // in this method.
                value = ShortArrayUtil.readShortArray(reader);
                break;
            case 8:
                SpriteSet spriteSet = new SpriteSet();
                spriteSet.load(reader);
                value = spriteSet;
                break;
            case 9:
                ItemDeserializer itemDeserializer = new ItemDeserializer();
                itemDeserializer.readFrom(reader);
                value = itemDeserializer;
                break;
            case 10:
                PngBitmap pngBitmap = new PngBitmap();
                pngBitmap.readFrom(reader);
                value = pngBitmap;
                break;
            case 11:
                // Unlike the other object cases, the result is whatever readFrom returns, not
                // necessarily the PixelBuffer that was constructed.
                value = new PixelBuffer().readFrom(reader);
                break;
            case 12:
                ShapeSprite shapeSprite = new ShapeSprite();
                shapeSprite.readState(reader);
                value = shapeSprite;
                break;
            case 13:
                AnimatedSprite animatedSprite = new AnimatedSprite();
                animatedSprite.readState(reader);
                value = animatedSprite;
                break;
            case 14:
                ScaledSprite scaledSprite = new ScaledSprite();
                scaledSprite.readState(reader);
                value = scaledSprite;
                break;
            case 15:
                WrappedText wrappedText = new WrappedText();
                wrappedText.readState(reader);
                value = wrappedText;
                break;
            case 16:
                CellRangeMap cellRangeMap = new CellRangeMap();
                cellRangeMap.readFrom(reader);
                value = cellRangeMap;
                break;
            case 17:
                ShortLayer shortLayer = new ShortLayer();
                shortLayer.load(reader);
                value = shortLayer;
                break;
            case 18:
                value = AdaptiveFilter.readShorts(reader);
                break;
            case 19:
                ListMenu listMenu = new ListMenu();
                listMenu.readState(reader);
                value = listMenu;
                break;
            case 20:
                ToggleWidget toggleWidget = new ToggleWidget();
                toggleWidget.readState(reader);
                value = toggleWidget;
                break;
            case 21:
                TimedAnimator timedAnimator = new TimedAnimator();
                timedAnimator.readFrom(reader);
                value = timedAnimator;
                break;
            case 22:
                ListMenu2 listMenu2 = new ListMenu2();
                listMenu2.readState(reader);
                value = listMenu2;
                break;
            case 23:
                // Code 23 is the only Integer case and reads through readIntValueRaw.
                value = new Integer(reader.readIntValueRaw());
                break;
        }
        // Callers get null for any unmatched code, with the reader position unchanged.
        return value;
    }
}
