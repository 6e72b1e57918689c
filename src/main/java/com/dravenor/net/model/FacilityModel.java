/*
 * Facility record with an id, color, name, uri, a Perimeter of walls, and lists of doors, products
 * and placements. Its copy constructor builds a deep copy: each nested object is recreated through
 * its own copy constructor, so changing the copy's walls, doors, products or placements leaves the
 * source untouched. The getters and setters pass lists and the perimeter by reference, so only the
 * copy constructor isolates data.
 */
package com.dravenor.net.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class FacilityModel {
    int facility_id;
    String color;
    String name;
    String uri;
    Perimeter perimeter;
    List<DoorModel> doors;
    List<ProductModel> products;
    /**
     * Gson binds the JSON key "placements" to this field. The other fields bind by their own field
     * names, for example facility_id.
     */
    @SerializedName("placements")
    List<PlacementsModel> placements;

    public FacilityModel() {

    }

    /**
     * The source must have a non-null perimeter and non-null doors, products and placements lists,
     * or the perimeter copy or a for-each loop throws NullPointerException. Scalar fields and
     * strings are assigned directly. List order is kept, for example two source doors give two new
     * DoorModel objects in the same order.
     */
    public FacilityModel(FacilityModel model) {
        facility_id = model.getFacility_id();
        color = model.getColor();
        name = model.getName();
        uri = model.getUri();
        perimeter = new Perimeter(model.getPerimeter());
        doors = new ArrayList<>();
        for (DoorModel door : model.getDoors()) {
            doors.add(new DoorModel(door));
        }
        products = new ArrayList<>();
        for (ProductModel product : model.getProducts()) {
            products.add(new ProductModel(product));
        }
        placements = new ArrayList<>();
        for (PlacementsModel placement : model.getPlacements()) {
            placements.add(new PlacementsModel(placement));
        }
    }

    public List<PlacementsModel> getPlacements() {
        return placements;
    }

    public void setPlacements(List<PlacementsModel> placements) {
        this.placements = placements;
    }

    public int getFacility_id() {
        return facility_id;
    }

    public void setFacility_id(int facility_id) {
        this.facility_id = facility_id;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public Perimeter getPerimeter() {
        return perimeter;
    }

    public void setPerimeter(Perimeter perimeter) {
        this.perimeter = perimeter;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<ProductModel> getProducts() {
        return products;
    }

    public void setProducts(List<ProductModel> products) {
        this.products = products;
    }

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public List<DoorModel> getDoors() {
        return doors;
    }

    public void setDoors(List<DoorModel> doors) {
        this.doors = doors;
    }
}
