/*
 * Plain holder for one product row: its id, display label and price as text.
 */
package model;

/**
 * settlements/getProductIds の1行（商品ID、表示名、価格表示）
 */
public class ProductItem {
    public String productId;
    public String label;
    public String price;

    public ProductItem() {
    }
}
