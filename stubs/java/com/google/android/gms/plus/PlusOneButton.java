// Stand-in for Google+'s +1 button: a type only, since the game's +1 methods are empty.
package com.google.android.gms.plus;

public class PlusOneButton {
}
