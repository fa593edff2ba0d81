package rensaza.table;

/**
 * A ButtonRenderer that never shows the clear button, for values that cannot be null.
 */
public class ButtonRendererNoClear extends ButtonRenderer {

    public ButtonRendererNoClear() {
        super();
    }

    public ButtonRendererNoClear(String nullString) {
        super(nullString);
    }

    /**
     * Clearing stays off whatever the caller asks.
     */
    @Override
    public void canClear(boolean clearable) {
        // Always passes false, so even canClear(true) cannot show the clear button.
        super.canClear(false);
    }
}
