/*
 * Decodes HTML character references in text and wraps ad markup in a minimal HTML page.
 * decodeEntities scans the input once, copying plain characters and replacing named references
 * found in the static entities table, decimal references and hexadecimal references with a single
 * char. A reference that does not parse, is not in the table or falls outside the char range is
 * copied as text. buildHtmlPage is independent of the decoder and only formats a page template
 * around the given markup and size properties. The table is filled once in the static initializer
 * and only read afterwards.
 */
package com.bellemex.internal.util;

import java.util.HashMap;
import java.util.Map;

public final class HtmlUtils
{
    /**
     * Maps each entity name, case sensitive, to its character; the values are code points below
     * 65536 cast to char, so every entry fits in one Java char.
     */
    private static final Map<String, Character>	entities;
    static
    {
        // The map is filled here in the static initializer, before any call to decodeEntities can
        // read it, and nothing modifies it afterwards.
        final Map<String, Character> e = entities = new HashMap<String, Character>();
        e.put("quot", (char) 34);
        e.put("amp", (char) 38);
        e.put("apos", (char) 39);
        e.put("lt", (char) 60);
        e.put("gt", (char) 62);
        e.put("nbsp", (char) 160);
        e.put("iexcl", (char) 161);
        e.put("cent", (char) 162);
        e.put("pound", (char) 163);
        e.put("curren", (char) 164);
        e.put("yen", (char) 165);
        e.put("brvbar", (char) 166);
        e.put("sect", (char) 167);
        e.put("uml", (char) 168);
        e.put("copy", (char) 169);
        e.put("ordf", (char) 170);
        e.put("laquo", (char) 171);
        e.put("not", (char) 172);
        e.put("shy", (char) 173);
        e.put("reg", (char) 174);
        e.put("macr", (char) 175);
        e.put("deg", (char) 176);
        e.put("plusmn", (char) 177);
        e.put("sup2", (char) 178);
        e.put("sup3", (char) 179);
        e.put("acute", (char) 180);
        e.put("micro", (char) 181);
        e.put("para", (char) 182);
        e.put("middot", (char) 183);
        e.put("cedil", (char) 184);
        e.put("sup1", (char) 185);
        e.put("ordm", (char) 186);
        e.put("raquo", (char) 187);
        e.put("frac14", (char) 188);
        e.put("frac12", (char) 189);
        e.put("frac34", (char) 190);
        e.put("iquest", (char) 191);
        e.put("Agrave", (char) 192);
        e.put("Aacute", (char) 193);
        e.put("Acirc", (char) 194);
        e.put("Atilde", (char) 195);
        e.put("Auml", (char) 196);
        e.put("Aring", (char) 197);
        e.put("AElig", (char) 198);
        e.put("Ccedil", (char) 199);
        e.put("Egrave", (char) 200);
        e.put("Eacute", (char) 201);
        e.put("Ecirc", (char) 202);
        e.put("Euml", (char) 203);
        e.put("Igrave", (char) 204);
        e.put("Iacute", (char) 205);
        e.put("Icirc", (char) 206);
        e.put("Iuml", (char) 207);
        e.put("ETH", (char) 208);
        e.put("Ntilde", (char) 209);
        e.put("Ograve", (char) 210);
        e.put("Oacute", (char) 211);
        e.put("Ocirc", (char) 212);
        e.put("Otilde", (char) 213);
        e.put("Ouml", (char) 214);
        e.put("times", (char) 215);
        e.put("Oslash", (char) 216);
        e.put("Ugrave", (char) 217);
        e.put("Uacute", (char) 218);
        e.put("Ucirc", (char) 219);
        e.put("Uuml", (char) 220);
        e.put("Yacute", (char) 221);
        e.put("THORN", (char) 222);
        e.put("szlig", (char) 223);
        e.put("agrave", (char) 224);
        e.put("aacute", (char) 225);
        e.put("acirc", (char) 226);
        e.put("atilde", (char) 227);
        e.put("auml", (char) 228);
        e.put("aring", (char) 229);
        e.put("aelig", (char) 230);
        e.put("ccedil", (char) 231);
        e.put("egrave", (char) 232);
        e.put("eacute", (char) 233);
        e.put("ecirc", (char) 234);
        e.put("euml", (char) 235);
        e.put("igrave", (char) 236);
        e.put("iacute", (char) 237);
        e.put("icirc", (char) 238);
        e.put("iuml", (char) 239);
        e.put("eth", (char) 240);
        e.put("ntilde", (char) 241);
        e.put("ograve", (char) 242);
        e.put("oacute", (char) 243);
        e.put("ocirc", (char) 244);
        e.put("otilde", (char) 245);
        e.put("ouml", (char) 246);
        e.put("divide", (char) 247);
        e.put("oslash", (char) 248);
        e.put("ugrave", (char) 249);
        e.put("uacute", (char) 250);
        e.put("ucirc", (char) 251);
        e.put("uuml", (char) 252);
        e.put("yacute", (char) 253);
        e.put("thorn", (char) 254);
        e.put("yuml", (char) 255);
        // From here on the codes exceed 255, so these names decode to characters outside the
        // single-byte range.
        e.put("OElig", (char) 338);
        e.put("oelig", (char) 339);
        e.put("Scaron", (char) 352);
        e.put("scaron", (char) 353);
        e.put("Yuml", (char) 376);
        e.put("fnof", (char) 402);
        e.put("circ", (char) 710);
        e.put("tilde", (char) 732);
        e.put("Alpha", (char) 913);
        e.put("Beta", (char) 914);
        e.put("Gamma", (char) 915);
        e.put("Delta", (char) 916);
        e.put("Epsilon", (char) 917);
        e.put("Zeta", (char) 918);
        e.put("Eta", (char) 919);
        e.put("Theta", (char) 920);
        e.put("Iota", (char) 921);
        e.put("Kappa", (char) 922);
        e.put("Lambda", (char) 923);
        e.put("Mu", (char) 924);
        e.put("Nu", (char) 925);
        e.put("Xi", (char) 926);
        e.put("Omicron", (char) 927);
        e.put("Pi", (char) 928);
        e.put("Rho", (char) 929);

        // there is no 930
        e.put("Sigma", (char) 931);
        e.put("Tau", (char) 932);
        e.put("Upsilon", (char) 933);
        e.put("Phi", (char) 934);
        e.put("Chi", (char) 935);
        e.put("Psi", (char) 936);
        e.put("Omega", (char) 937);
        e.put("alpha", (char) 945);
        e.put("beta", (char) 946);
        e.put("gamma", (char) 947);
        e.put("delta", (char) 948);
        e.put("epsilon", (char) 949);
        e.put("zeta", (char) 950);
        e.put("eta", (char) 951);
        e.put("theta", (char) 952);
        e.put("iota", (char) 953);
        e.put("kappa", (char) 954);
        e.put("lambda", (char) 955);
        e.put("mu", (char) 956);
        e.put("nu", (char) 957);
        e.put("xi", (char) 958);
        e.put("omicron", (char) 959);
        e.put("pi", (char) 960);
        e.put("rho", (char) 961);
        e.put("sigmaf", (char) 962);
        e.put("sigma", (char) 963);
        e.put("tau", (char) 964);
        e.put("upsilon", (char) 965);
        e.put("phi", (char) 966);
        e.put("chi", (char) 967);
        e.put("psi", (char) 968);
        e.put("omega", (char) 969);
        e.put("thetasym", (char) 977);
        e.put("upsih", (char) 978);
        e.put("piv", (char) 982);
        e.put("ensp", (char) 8194);
        e.put("emsp", (char) 8195);
        e.put("thinsp", (char) 8201);
        e.put("zwnj", (char) 8204);
        e.put("zwj", (char) 8205);
        e.put("lrm", (char) 8206);
        e.put("rlm", (char) 8207);
        e.put("ndash", (char) 8211);
        e.put("mdash", (char) 8212);
        e.put("lsquo", (char) 8216);
        e.put("rsquo", (char) 8217);
        e.put("sbquo", (char) 8218);
        e.put("ldquo", (char) 8220);
        e.put("rdquo", (char) 8221);
        e.put("bdquo", (char) 8222);
        e.put("dagger", (char) 8224);
        e.put("Dagger", (char) 8225);
        e.put("bull", (char) 8226);
        e.put("hellip", (char) 8230);
        e.put("permil", (char) 8240);
        e.put("prime", (char) 8242);
        e.put("Prime", (char) 8243);
        e.put("lsaquo", (char) 8249);
        e.put("rsaquo", (char) 8250);
        e.put("oline", (char) 8254);
        e.put("frasl", (char) 8260);
        e.put("euro", (char) 8364);
        e.put("image", (char) 8465);
        e.put("weierp", (char) 8472);
        e.put("real", (char) 8476);
        e.put("trade", (char) 8482);
        e.put("alefsym", (char) 8501);
        e.put("larr", (char) 8592);
        e.put("uarr", (char) 8593);
        e.put("rarr", (char) 8594);
        e.put("darr", (char) 8595);
        e.put("harr", (char) 8596);
        e.put("crarr", (char) 8629);
        e.put("lArr", (char) 8656);
        e.put("uArr", (char) 8657);
        e.put("rArr", (char) 8658);
        e.put("dArr", (char) 8659);
        e.put("hArr", (char) 8660);
        e.put("forall", (char) 8704);
        e.put("part", (char) 8706);
        e.put("exist", (char) 8707);
        e.put("empty", (char) 8709);
        e.put("nabla", (char) 8711);
        e.put("isin", (char) 8712);
        e.put("notin", (char) 8713);
        e.put("ni", (char) 8715);
        e.put("prod", (char) 8719);
        e.put("sum", (char) 8721);
        e.put("minus", (char) 8722);
        e.put("lowast", (char) 8727);
        e.put("radic", (char) 8730);
        e.put("prop", (char) 8733);
        e.put("infin", (char) 8734);
        e.put("ang", (char) 8736);
        e.put("and", (char) 8743);
        e.put("or", (char) 8744);
        e.put("cap", (char) 8745);
        e.put("cup", (char) 8746);
        e.put("int", (char) 8747);
        e.put("there4", (char) 8756);
        e.put("sim", (char) 8764);
        e.put("cong", (char) 8773);
        e.put("asymp", (char) 8776);
        e.put("ne", (char) 8800);
        e.put("equiv", (char) 8801);
        e.put("le", (char) 8804);
        e.put("ge", (char) 8805);
        e.put("sub", (char) 8834);
        e.put("sup", (char) 8835);
        e.put("nsub", (char) 8836);
        e.put("sube", (char) 8838);
        e.put("supe", (char) 8839);
        e.put("oplus", (char) 8853);
        e.put("otimes", (char) 8855);
        e.put("perp", (char) 8869);
        e.put("sdot", (char) 8901);
        e.put("lceil", (char) 8968);
        e.put("rceil", (char) 8969);
        e.put("lfloor", (char) 8970);
        e.put("rfloor", (char) 8971);
        e.put("lang", (char) 9001);
        e.put("rang", (char) 9002);
        e.put("loz", (char) 9674);
        e.put("spades", (char) 9824);
        e.put("clubs", (char) 9827);
        e.put("hearts", (char) 9829);
        e.put("diams", (char) 9830);
    }

    /**
     * Returns a new string; the input must not be null, since str.length() is called at once, and
     * an empty string returns empty.
     */
    public static String decodeEntities(String str)
    {
        /**
         * Decodes HTML entities according to HTML 4.0 spec. Handles these
         * forms:
         * <li>&amp;name;</li>
         * <li>&amp;#nnn;</li>
         * <li>&amp;#xhhh;</li>
         **/

        int i = 0, len = str.length();
        // Output never exceeds the input length, because each decoded reference shrinks to one
        // char, so len is a sufficient initial capacity.
        StringBuffer buf = new StringBuffer(len);

        while (i < len)
        {
            char ch = str.charAt(i++);
            // A '&' that is the last char is copied as is, since nothing can follow it.
            if (ch != '&' || i >= len)
            {
                buf.append(ch);
                continue;
            }
            // if no entity is decoded, the '&' is kept and decoding goes on right after it
            int start = i;
            // start now indexes the char after '&', which is '#' for numeric references or the
            // first letter of a name.
            char next = str.charAt(i++);
            // The reference type is chosen by the char after '&': '#' for numeric, a letter for a
            // name; anything else, e.g. "& " or "&1", keeps the '&' as text.
            if (next == '#')
            {
                // If the string ends right after "&#", nothing matches and the '&' is copied.
                if (i < len)
                {
                    next = str.charAt(i++);
                    // Both 'x' and 'X' introduce a hex reference; any other char that is not a
                    // digit ends the attempt.
                    if (next == 'x' || next == 'X')
                    {
                        /* handle &#xhhh; hex char code */
                        if (i < len)
                        {
                            next = str.charAt(i++);
                            // A hex reference needs at least one hex digit after the x; "&#x;" or
                            // "&#xg;" are left as text.
                            if (isHexChar(next))
                            {
                                // The loop advances while chars are hex digits; if the string ends
                                // first, next stays a digit, the ';' test fails and the text is
                                // kept, e.g. "&#x41" at the end of input.
                                do
                                {
                                    if (i >= len)
                                    {
                                        break;
                                    }
                                    next = str.charAt(i++);
                                } while (isHexChar(next));
                                if (next == ';')
                                {
                                    // start is the index of '#', so start + 2 skips "#x", and i -
                                    // 1 is the ';'. For "&#x41;" this gives "41", which is code
                                    // 65, 'A'.
                                    String hex = str.substring(start + 2, i - 1);
                                    try
                                    {
                                        // Too many digits, such as "&#x123456789;", overflow
                                        // parseInt, throw and leave the text unchanged.
                                        int code = Integer.parseInt(hex, 16);
                                        // Only codes that fit in one char are decoded: "&#x1F600;"
                                        // parses to more than 65535 and stays as text.
                                        if (code >= 0 && code < 65536)
                                        {
                                            ch = (char)code;
                                            // Moving start past the ';' makes the copy below skip
                                            // the whole reference.
                                            start = i;
                                        }
                                    }
                                    catch (NumberFormatException ex)
                                    {
                                        // ignore if hex number is invalid.
                                    }
                                }
                            }
                        }
                    }
                    else if (isDigit(next))
                    {
                        /* handle &#nnn; char code */
                        do
                        {
                            if (i >= len)
                            {
                                break;
                            }
                            next = str.charAt(i++);
                        } while (isDigit(next));
                        // Reaching this test needs at least one digit, as the branch is entered
                        // only when the char after '#' is a digit; "&#;" and "&#a;" stay text.
                        if (next == ';')
                        {
                            // start is the '#', so start + 1 skips it and i - 1 is the ';':
                            // "&#169;" gives "169", decoded as code 169.
                            String digits = str.substring(start + 1, i - 1);
                            try
                            {
                                // A digit run too long for int, such as "&#99999999999;", throws
                                // and is kept as text.
                                int code = Integer.parseInt(digits);
                                // Codes up to 65535 fit in a char; larger ones such as "&#70000;"
                                // are copied as text.
                                if (code >= 0 && code < 65536)
                                {
                                    ch = (char)code;
                                    start = i;
                                }
                            }
                            catch (NumberFormatException ex)
                            {
                                // ignore if digits don't form valid number.
                            }
                        }
                    }
                }
            }
            else if (isLetter(next))
            {
                /* handle &name; entity */
                do
                {
                    // A name begins with a letter and continues with ASCII letters or digits, so
                    // "&frac14;" scans as one name; any other char ends it.
                    if (i >= len)
                    {
                        break;
                    }
                    next = str.charAt(i++);
                } while (isNameChar(next));
                // A name not ended by ';', as in "&copy" followed by a space, is never looked up
                // and stays as text.
                if (next == ';')
                {
                    // start is the first letter and i - 1 the ';', so "&lt;" gives "lt".
                    String name = str.substring(start, i - 1);
                    // The lookup is case sensitive: "&AMP;" is not in the table and is kept, while
                    // "&Auml;" and "&auml;" map to different entries.
                    Character c = entities.get(name);
                    if (c != null)
                    {
                        ch = c;
                        start = i;
                    }
                }
            }
            buf.append(ch);
            // On success, start points past the ';'. On failure it still points just after the
            // '&', so scanning resumes there and the rest of the would-be entity is copied
            // normally. Decoding is a single pass: "&amp;lt;" becomes "&lt;", not "<".
            i = start;
        }
        return buf.toString();
    }

    /**
     * These helpers test ASCII ranges only, so accented or other non-ASCII letters end a name or
     * number.
     */
    private static boolean isNameChar(char ch)
    {
        return isLetter(ch) || isDigit(ch);
    }

    private static boolean isHexChar(char ch)
    {
        return isHexLetter(ch) || isDigit(ch);
    }

    private static boolean isLetter(char ch)
    {
        return (ch >= 'a' && ch <= 'z') || (ch >= 'A' && ch <= 'Z');
    }

    private static boolean isHexLetter(char ch)
    {
        return (ch >= 'a' && ch <= 'f') || (ch >= 'A' && ch <= 'F');
    }

    private static boolean isDigit(char ch)
    {
        return ch >= '0' && ch <= '9';
    }
    
    /**
     * properties is a raw map read only for the keys "width" and "height"; String.valueOf turns a
     * missing value into the text "null" inside the script. data is passed as a format argument
     * rather than as part of the pattern, so a '%' in the markup is copied verbatim, and the
     * pattern has exactly three %s slots filled in the order width, height, data.
     */
    public static String buildHtmlPage(String data, HashMap properties)
    {

        // The page is built in order: a style removing focus outlines, a body with no margin or
        // tap highlight, a script defining the global wisp object with the viewport size, the
        // runtime script whose base address comes from the ads.cdn system property or a default,
        // and a cleanup script that removes the config and cleanup script elements by id while the
        // global stays defined; data is placed last inside the body.
        return String.format("<html>" +
                "<head></head>" +
				"<style>" +
				"*:focus{" +
				    "outline:none;" +
				"}" +
				"</style>" +
                "<body style='" +
                        "-webkit-tap-highlight-color: rgba(255, 255, 255, 0);" +
                " margin:0px;" +
                "'>" +
                "<script id=\"iosWispRuntimeConfig\">" +
                " var wisp = {" +
                "sdk : {" +
                "version : '4.8.0'," +
                " platform: 'android'" +
                "}," +
                " layout : {" +
                "viewport : {" +
                "width: %s," +
                " height: %s" +
                "}" +
                "}" +
                "};" +
                "</script>" +
                "<script src=\"" + System.getProperty("ads.cdn", "https://cdn.adsdk.example") + "/sdk/runtime/runtime-sans-mraid.js\"></script>" +
                "<script id=\"iosWispRuntimeCleanup\">" +
                " ['iosWispRuntimeConfig', 'iosWispRuntimeCleanup'].forEach(function (name) { var e = document.getElementById(name); e.parentNode.removeChild(e); });" +
                " </script>" +
                "%s" +
                "</body>" +
                "</html>",
                String.valueOf(properties.get("width")), String.valueOf(properties.get("height")), data);
    }
}
