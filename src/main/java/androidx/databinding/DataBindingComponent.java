package androidx.databinding;

/**
 * The databinding compiler would generate this; the app has no binding adapters, so it is empty.
 */
public interface DataBindingComponent {
}
