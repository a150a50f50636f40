// Stand-in for the Cocos2d-x engine's Lua bridge: prints what Lua receives, one line per call,
// and keeps those lines in order in `received` so tests can see the game's side.
package org.cocos2dx.lib;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Cocos2dxLuaJavaBridge {

    public static final List<String> received = Collections.synchronizedList(new ArrayList<String>());

    public static int callLuaFunctionWithString(int luaFunctionId, String value) {
        return receive("Lua function " + luaFunctionId + " <- " + value);
    }

    public static int releaseLuaFunction(int luaFunctionId) {
        return receive("Lua function " + luaFunctionId + " released");
    }

    public static int callLuaGlobalFunctionWithString(String luaFunctionName, String value) {
        return receive("Lua global " + luaFunctionName + " <- " + value);
    }

    /**
     * Always returns 0 and calls no Lua; the engine returns the Lua function's result.
     */
    private static int receive(String line) {
        System.out.println(line);
        received.add(line);
        return 0;
    }
}
