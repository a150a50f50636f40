package com.lannorio.sdk;

public class OASISPlatformConstant {
    /**
     * Language codes the game passes to OASISPlatform.init; they become PhoneInfo.language_using.
     */
    public static class Language {
        /**
         * OasisSdkBasesActivity also uses this value to pick the screens' language.
         */
        public static final String JA = "ja";
    }
}
