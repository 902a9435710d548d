package model;

/**
 * settlements/getProductIds の1行（商品ID、表示名、ポイント数、価格表示）
 */
public class ProductItem {
    public String productId;
    public String label;
    public String points;
    public String price;

    public ProductItem() {
    }
}
