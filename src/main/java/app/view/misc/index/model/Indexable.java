package app.view.misc.index.model;

/**
 * A bean that an index bar groups by its index key, the sort letter of its name.
 */
public interface Indexable {
    /**
     * Beans with the same key fall into one group of the index bar.
     */
    String getIndex();

    String getSortLetters();
}
