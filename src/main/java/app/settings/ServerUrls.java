/*
 * Builds two endpoint URLs once at class load from the same MyLib.decode6 prefix plus fixed paths.
 */
package app.settings;

import com.cydatra.classic.system.MyLib;

public class ServerUrls {
    public static final String loginUrl = MyLib.decode6("Oi7PU/NzxPeaDuv/uNQyPKANzKJ98hPq9A==") + "scapp/login/";
    public static final String tubeUrl = MyLib.decode6("Oi7PU/NzxPeaDuv/uNQyPKANzKJ98hPq9A==") + "scapp/tube/";
}
