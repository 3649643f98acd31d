package android.databinding;

/**
 * The binding component the data-binding compiler generates; no layout here uses an instance
 * binding adapter, so it has no members.
 */
public interface DataBindingComponent {
}
