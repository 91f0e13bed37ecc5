/*
 * Subclasses the web-game activity, passing onCreate through to it unchanged.
 */
package com.ellario.chs.ttgy;

import android.os.Bundle;

public class GameActivity extends com.valvoro.webgame.GameActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
