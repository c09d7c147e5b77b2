package tv.ralrorix.assistant.base;

/**
 * Lets BaseCurrencyAdapter pick a layout for each item: the returned layout id is the view type.
 */
public interface MultiTypeSupport<T> {
    int getLayoutId(T item, int position);
}
