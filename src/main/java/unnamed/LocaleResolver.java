/*
 * Works out a short locale code once and keeps it in resolvedLocale for later calls. getLocale
 * reads the "Force-Locale" configuration property, and parseLocaleTag turns it into a code.
 * matchSupported then maps that code onto a supportedLocales entry. The tag "menu", and any tag
 * that matches nothing, yields 2.
 */
package unnamed;

public final class LocaleResolver {
    /**
     * matchSupported only consults the first five entries, because supportedCount returns 5.
     */
    public static short[] supportedLocales = new short[]{(short)5, (short)6, (short)7, (short)9, (short)11, (short)1};
    /**
     * 0 means not yet resolved. getLocale always stores 2 or a matched entry, so the property is
     * read only once.
     */
    public static short resolvedLocale = (short)0;

    public static short getLocale() {
        if(resolvedLocale != 0) {
            return resolvedLocale;
        } else {
            NullTermString tag = new NullTermString(GameEngine.readConfigProperty(ByteStrings.toBytes("Force-Locale")));
            resolvedLocale = parseLocaleTag(new NullTermString(tag));
            // The tag "menu" returns 2 directly, without matching against supportedLocales.
            if(resolvedLocale == 2) {
                return resolvedLocale;
            } else {
                if(resolvedLocale == 1) {
                    resolvedLocale = fallbackLocale();
                }

                resolvedLocale = matchSupported(resolvedLocale);
                // When the whole tag matches nothing and starts with "auto-", the rest is parsed
                // again. For example, "auto-fr" first gives "au", which is 1, and then "fr", which
                // is 9.
                if(resolvedLocale == 1 && tag.substring(0, 5).equalsBytes(ByteStrings.toBytes("auto-"))) {
                    resolvedLocale = matchSupported(parseLocaleTag(tag.substring(5, -1)));
                }

                // Any tag still unmatched ends as 2.
                if(resolvedLocale == 1) {
                    resolvedLocale = (short)2;
                }

                return resolvedLocale;
            }
        }
    }

    private static short parseLocaleTag(NullTermString tag) {
        int resolved = 1;
        // Tags shorter than two characters give 1 without being changed.
        if(tag.length() < 2) {
            return (short)resolved;
        } else {
            tag.toLowerCase();
            byte[] separators = new byte[]{(byte)32, (byte)95, (byte)45};

            int separatorAt;
            // Each separator byte is handled once, so only its first occurrence shifts the tag.
            for(int i = 0; i < 3; ++i) {
                separatorAt = tag.indexOf(separators[i]);
                if(separatorAt != -1) {
                    tag.shiftLeft(separatorAt, 1);
                }
            }

            if(tag.equalsBytes(ByteStrings.toBytes("menu"))) {
                resolved = 2;
            } else {
                if(tag.equalsBytes(ByteStrings.toBytes("engb"))) {
                    resolved = 4102;
                } else {
                    if(tag.equalsBytes(ByteStrings.toBytes("enus"))) {
                        resolved = 8198;
                    } else {
                        // Apart from the three full-tag matches, only the first two characters
                        // decide. For example, "italiano" is cut to "it" and gives 11.
                        tag.assign(tag.substring(0, 2));
                        if(tag.equalsBytes(ByteStrings.toBytes("de"))) {
                            resolved = 5;
                        } else {
                            if(tag.equalsBytes(ByteStrings.toBytes("en"))) {
                                resolved = 6;
                            } else {
                                if(tag.equalsBytes(ByteStrings.toBytes("es"))) {
                                    resolved = 7;
                                } else {
                                    if(tag.equalsBytes(ByteStrings.toBytes("fr"))) {
                                        resolved = 9;
                                    } else {
                                        if(tag.equalsBytes(ByteStrings.toBytes("it"))) {
                                            resolved = 11;
                                        } else {
                                            resolved = 1;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }

            return (short)resolved;
        }
    }

    /**
     * An exact match ends the scan at once. A match on the low 12 bits keeps scanning, so a later
     * partial match wins. For example, 4102 masks to 6 and maps to 6, and any unmatched code stays
     * 1.
     */
    private static short matchSupported(short locale) {
        short resolved = (short)1;

        for(int i = 0; i < supportedCount(); ++i) {
            if(locale == supportedLocales[i]) {
                resolved = supportedLocales[i];
                break;
            }

            if((locale & 4095) == (supportedLocales[i] & 4095)) {
                resolved = supportedLocales[i];
            }
        }

        return resolved;
    }

    private static short supportedCount() {
        return (short)5;
    }

    private static short fallbackLocale() {
        short result = (short)1;
        return result;
    }
}
