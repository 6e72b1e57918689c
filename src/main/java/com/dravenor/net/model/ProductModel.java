package com.dravenor.net.model;

/**
 * A product shown inside a facility. The point is used as a map key, so products at the same
 * place share one entry.
 */
public class ProductModel {
    int productId;
    int facilityId;
    String name;
    NodeModel point;
    String uri;

    public ProductModel() {
    }

    /**
     * Copies the fields; the point becomes a new NodeModel, and a null point stays null.
     */
    public ProductModel(ProductModel productModel) {
        this.productId = productModel.productId;
        this.facilityId = productModel.facilityId;
        this.name = productModel.name;
        this.uri = productModel.uri;
        if (productModel.point != null) {
            this.point = new NodeModel(productModel.point);
        }
    }

    public ProductModel(int productId, int facilityId, String name, NodeModel point, String uri) {
        this.productId = productId;
        this.facilityId = facilityId;
        this.name = name;
        this.point = point;
        this.uri = uri;
    }

    public NodeModel getPoint() {
        return point;
    }

    public void setPoint(NodeModel point) {
        this.point = point;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public int getProductId() {
        return productId;
    }

    public void setProductId(int productId) {
        this.productId = productId;
    }

    public int getFacilityId() {
        return facilityId;
    }

    public void setFacilityId(int facilityId) {
        this.facilityId = facilityId;
    }
}
