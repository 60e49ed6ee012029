// Stand-in for the app's server (which cannot be had): one product category of the seeded catalogue.
package stubserver;

final class Category {
    final String categoryNo;
    final String categoryName;
    /** "" for a top-level category. */
    final String parentCategoryNo;
    /** 1-based position among its siblings. */
    final int sort;

    Category(String categoryNo, String categoryName, String parentCategoryNo, int sort) {
        this.categoryNo = categoryNo;
        this.categoryName = categoryName;
        this.parentCategoryNo = parentCategoryNo;
        this.sort = sort;
    }
}
