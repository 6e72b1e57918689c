package com.dravenor.net.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A placement (space) inside a shop: its outline, its height, a label point and the products
 * placed in it.
 */
public class PlacementsModel {
    int id;
    int shopId;
    String color;
    float height;
    String name;
    float x;
    float y;
    List<NodeModel> placementsPointList;
    List<ProductModel> products;

    public PlacementsModel() {
    }

    /**
     * Copies every field; the outline and the product list are rebuilt from copies of their
     * elements, and null lists stay null.
     */
    public PlacementsModel(PlacementsModel model) {
        this.id = model.id;
        this.shopId = model.shopId;
        this.color = model.color;
        this.height = model.height;
        this.name = model.name;
        this.x = model.x;
        this.y = model.y;
        if (model.placementsPointList != null) {
            this.placementsPointList = new ArrayList<>();
            for (NodeModel nodeModel : model.placementsPointList) {
                // NodeModel's copy constructor drops z, which is the bottom of the placement.
                this.placementsPointList.add(new NodeModel(nodeModel.x, nodeModel.y, nodeModel.z));
            }
        }
        if (model.products != null) {
            this.products = new ArrayList<>();
            for (ProductModel productModel : model.products) {
                this.products.add(new ProductModel(productModel));
            }
        }
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public float getHeight() {
        return height;
    }

    public void setHeight(float height) {
        this.height = height;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public float getX() {
        return x;
    }

    public void setX(float x) {
        this.x = x;
    }

    public float getY() {
        return y;
    }

    public void setY(float y) {
        this.y = y;
    }

    public List<NodeModel> getPlacementsPointList() {
        return placementsPointList;
    }

    public void setPlacementsPointList(List<NodeModel> placementsPointList) {
        this.placementsPointList = placementsPointList;
    }

    public int getShopId() {
        return shopId;
    }

    public void setShopId(int shopId) {
        this.shopId = shopId;
    }

    public List<ProductModel> getProducts() {
        return products;
    }

    public void setProducts(List<ProductModel> products) {
        this.products = products;
    }
}
