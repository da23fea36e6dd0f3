package com.miviria.challenge.datas;

/**
 * One row of a product's detail list. The type picks the row layout in AdapterMallDescription:
 * 2 header (holds the product), 1 image, 3 web content, 4 return policy, any other value text.
 */
public class MallProductDescription {
    private int type;
    /**
     * Image URL of an image row, or the text of a text row.
     */
    private String content;
    /**
     * Height in dp of an image row.
     */
    private float height;
    private MallProduct product;

    public void setType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public String getContent() {
        return content;
    }

    public float getHeight() {
        return height;
    }

    public void setProduct(MallProduct product) {
        this.product = product;
    }

    public MallProduct getProduct() {
        return product;
    }
}
