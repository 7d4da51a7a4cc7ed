package com.solvevan.juntaro.jwez.widget;

/**
 * The 1x4 home-screen widget. Drawing, taps and removal are JWezWidget's; this class gives the
 * size its own provider, so JWezWidget.getWidgetIDs can list it.
 */
public class JWezWidget1x4 extends JWezWidget {
}
