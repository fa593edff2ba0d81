package ixtenix.correlation;

/**
 * A standard (untemplated) correlation of one type and scope, as listed in the template tree.
 */
public class CorrelationStandard {
    public final CorrelationScope scope;
    public final CorrelationType type;

    public CorrelationStandard(CorrelationScope scope, CorrelationType type) {
        this.scope = scope;
        this.type = type;
    }

    @Override
    public String toString() {
        // ALL reads before the type ("All <type>"), and the other scopes read after it ("<type> in
        // all blocks").
        return scope == CorrelationScope.ALL ? scope.toShortString() + " " + type.toShortString()
                : type.toShortString() + " " + scope.toShortString();
    }
}
