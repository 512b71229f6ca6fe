/*
 * Loads a table of localized strings for the device locale and serves lookups by key. Init takes
 * the language and country from the Force-Locale application property or the microedition.locale
 * system property. It then opens the most specific .lng resource under the base path and fills the
 * shared static table with key and content pairs. GetString reads that table, and makeFileName
 * reuses the language, country and base path, so both rely on Init having run first.
 */
package main;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

/**
 * Clase para leer los recursos globales.
 */

public class LanguageManager {
    private static final boolean RETURNNULL_IFSTRINGNOTFOUND = true;
    private static final char SEPARATOR = '\t';
    /**
     * Shared by every lookup and never cleared, so a second Init adds to it and overwrites keys
     * already read.
     */
    private static Hashtable resources = new Hashtable();
    private static String sBase = null;
    private static String language = "en";
    private static String country = null;

    // esto es para cambiarlo fácilmente lang --> .lng
    private static String EXTENSION = ".lng";

    public static void Init(String p_sBase, String aBaseLanguage, GameMIDlet pMidlet) {
        String forceLocale, locale;
        int pos;
        String sArchivo = null;
        forceLocale = pMidlet.getAppProperty("Force-Locale");
        locale = System.getProperty("microedition.locale");
        sBase = p_sBase;
        // A forced locale is taken whole as the language, and no country is parsed from it.
        if (forceLocale == null) {
            if (locale != null) {
                // Dash and underscore are both accepted as separators; for example es-ES gives
                // language es, then country ES.
                pos = locale.indexOf('-');
                if (pos == -1) {
                    pos = locale.indexOf('_');
                }

                if (pos != -1) {
                    language = locale.substring(0, pos);
                    locale = locale.substring(pos + 1);

                    // Anything after a second separator is dropped, so en_US_POSIX gives country
                    // US.
                    pos = locale.indexOf('-');
                    if (pos == -1) {
                        pos = locale.indexOf('_');
                        if (pos == -1) {
                            country = locale;
                        } else {
                            country = locale.substring(0, pos);
                        }
                    } else {
                        country = locale.substring(0, pos);
                    }
                } else {
                    language = locale;
                }
            }
        } else {
            language = forceLocale;
        }

        if (country != null) {
            // Busco un archivo especifico para el idioma.
            sArchivo = language + "_" + country + EXTENSION;
        }

        InputStream m_in = ((langManagerClass == null) ? (langManagerClass = classForName("main.LanguageManager")) : langManagerClass).getResourceAsStream((new StringBuffer()).append(sBase).append(sArchivo).toString());

        // Fallback order is language_country, then language alone, then the caller's base
        // language, each with the .lng extension under sBase.
        if (m_in == null) {
            //Pruebo usando solo el idioma:
            sArchivo = language + EXTENSION;
            m_in = ((langManagerClass == null) ? (langManagerClass = classForName("main.LanguageManager")) : langManagerClass).getResourceAsStream((new StringBuffer()).append(sBase).append(sArchivo).toString());
            if (m_in == null) {
                //Pues solo el idioma base:
                sArchivo = aBaseLanguage + EXTENSION;
                m_in = ((langManagerClass == null) ? (langManagerClass = classForName("main.LanguageManager")) : langManagerClass).getResourceAsStream((new StringBuffer()).append(sBase).append(sArchivo).toString());
            }
        }

        // The file cannot replace this entry, because the key cleanup below turns the minus sign
        // into a space, so a key of -1 would be stored as 1.
        resources.put("-1", "Error");
        if (m_in != null) {
            DataInputStream in = new DataInputStream(m_in);
            try {
                //Leemos el BOM del UTF8
                in.readByte();
                in.readByte();
                in.readByte();
                StringBuffer buffer = new StringBuffer();
                while (Utf8.readUtf8(in, buffer) != -1) {
                    if (buffer.toString().compareTo("") != 0) { //No leer lineas vacias
                        int iIndex, iInnerIndex;
                        String sIndice, sContent;

                        iIndex = buffer.toString().indexOf(SEPARATOR, 0);

                        if (iIndex != -1) { //Si dentro de la linea encuentra un tabulador...
                            // lee los dos pedazos
                            sIndice = buffer.toString().substring(0, iIndex); //Indice
                            sContent = buffer.toString().substring(iIndex + 1); //Contenido
                            // reemplaza por espacios lo que caiga fuera de ABC o 123
                            iInnerIndex = sIndice.length();
                            // Only the key is cleaned. Each character that is not a digit or an
                            // ASCII letter after upper-casing becomes a space, and replace changes
                            // every copy of that character at once; #M2: becomes M2 after trim.
                            // Only a copy is upper-cased, so m2 keeps its case and differs from
                            // M2.
                            while (--iInnerIndex >= 0) {
                                char aChar = java.lang.Character.toUpperCase(sIndice.charAt(iInnerIndex));
                                if (!java.lang.Character.isDigit(aChar) == true) {
                                    if (aChar < 'A' || aChar > 'Z') {
                                        sIndice = sIndice.replace(sIndice.charAt(iInnerIndex), ' ');
                                    }
                                }
                            }
                            // borra los espacios sobrantes
                            sIndice = sIndice.trim();

                            // A repeated key overwrites the earlier one, so the last line wins.
                            // Lines with no tab never reach here.
                            resources.put(sIndice, sContent);
                        }
                    }
                }
            } catch (IOException e) {
            } finally {
                // A read error stops parsing but keeps the pairs already stored.
                try { in.close(); } catch (IOException e) {}
            }
        }

    }


    /**
     * Probes language_country_suffix, then language_suffix, then en_suffix, and returns sBase plus
     * the first name found. If none exists, it still returns the en name. For example, with es, ES
     * and suffix help it tries es_ES_help.lng, es_help.lng, then en_help.lng.
     */
    public static String makeFileName(String p_sSufijo) {
        String sArchivo;

        sArchivo = language + "_" + country + "_" + p_sSufijo + EXTENSION;

        InputStream m_in = ((langManagerClass == null) ? (langManagerClass = classForName("main.LanguageManager")) : langManagerClass).getResourceAsStream((new StringBuffer()).append(sBase).append(sArchivo).toString());
        if (m_in == null) {
            //Pruebo usando solo el idioma:
            sArchivo = language + "_" + p_sSufijo + EXTENSION;
            m_in = ((langManagerClass == null) ? (langManagerClass = classForName("main.LanguageManager")) : langManagerClass).getResourceAsStream((new StringBuffer()).append(sBase).append(sArchivo).toString());
            if (m_in == null) {
                //Pues solo el idioma base:
                sArchivo = "en" + "_" + p_sSufijo + EXTENSION;
                m_in = ((langManagerClass == null) ? (langManagerClass = classForName("main.LanguageManager")) : langManagerClass).getResourceAsStream((new StringBuffer()).append(sBase).append(sArchivo).toString());
            }
        }
        // The stream was opened only to test that the file exists.
        if (m_in != null) {
            try { m_in.close(); } catch (IOException e) {}
        }
        return sBase + sArchivo;
    }

    public static String GetString(int p_key) {
        // Looks up the decimal text of the number, so 5 reads key 5.
        return GetString(Integer.toString(p_key));
    }

    /**
     * Returns null for a missing key, so callers must handle that case.
     */
    public static String GetString(String key) {
        String value = null;
        if (resources != null) {
            value = (String) resources.get(key);
        }
        return value;
    }

    static Class langManagerClass;

    /**
     * Wraps the checked ClassNotFoundException in an unchecked NoClassDefFoundError, so the
     * resource lookups above need no try block.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

}
