package androidx.databinding;

/**
 * The data-binding annotation processor generates this interface into each app; no artifact has it.
 * Empty, as generated for an app without instance binding adapters.
 */
public interface DataBindingComponent {
}
