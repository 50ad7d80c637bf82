// Stand-in for the colour-picker library that SettingActivity calls, which no registry serves.
package t1;

public class c_2 {
    /**
     * How the colours are laid out; CIRCLE puts them round a wheel.
     */
    public enum c_3 {
        CIRCLE
    }
}
