// Stand-in for the app's server (which cannot be had): one product (SPU) of the seeded catalogue.
package stubserver;

final class Product {
    final String spuNo;
    final String categoryNo;
    final String title;
    /** Short spec line shown under the title (productInfo). */
    final String info;
    final double priceSales;
    /** The crossed-out list price. */
    final double priceCost;
    int numSales;
    int stock;
    /** 1 on sale, 0 off the shelf. */
    int status = 1;
    boolean hot;
    boolean isNew;
    boolean ownBrand;
    /** Order inside its category on the home page. */
    final int productSort;

    Product(String spuNo, String categoryNo, String title, String info, double priceSales, double priceCost,
            int numSales, int stock, int productSort) {
        this.spuNo = spuNo;
        this.categoryNo = categoryNo;
        this.title = title;
        this.info = info;
        this.priceSales = priceSales;
        this.priceCost = priceCost;
        this.numSales = numSales;
        this.stock = stock;
        this.productSort = productSort;
    }

    boolean onSale() {
        return status == 1;
    }
}
