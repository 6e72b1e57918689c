/*
 * Holds the result of a facility search: shops keyed by id, lookup maps for type and category
 * items, and id lists that link shops to types, shops to categories and types to categories. The
 * constructor makes all six maps empty and non-null. Each setter stores the map reference it is
 * given rather than copying entries, so a model filled through setters shares its maps with the
 * caller. ShopItem carries the plain string fields of one shop.
 */
package ae.solsanex.dmat.capitalguide.domain.search;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FacilitySearchModel {
	/**
	 * Declared as Map rather than HashMap, so setShops accepts any Map implementation, unlike the
	 * other five setters.
	 */
	private Map<Long, ShopItem> shops;
	//key - shop_id value - type_id lists
	private HashMap<Long, List<Long>> shopTypes;
	//key - shop_id value - category_id lists
	private HashMap<Long, List<Long>> shopCategories;

	//key - type_id value - TypeItem
	private HashMap<Long, TypeItem> typesMap;
	//key - category_id value - CategoryItem
	private HashMap<Long, CategoryItem> categoryItemHashMap;
	//key - type_id value - category_id lists
	private HashMap<Long, List<Long>> typeCategoriesMap;

	/**
	 * Getters return empty maps, not null, until a setter replaces a map; any setter may store
	 * null.
	 */
	public FacilitySearchModel() {
		shops = new HashMap<>();
		typesMap = new HashMap<>();
		categoryItemHashMap = new HashMap<>();
		typeCategoriesMap = new HashMap<>();
		shopTypes = new HashMap<>();
		shopCategories = new HashMap<>();
	}

	/**
	 * A non-static inner class, so creating an instance needs an enclosing FacilitySearchModel
	 * object.
	 */
	public class ShopItem {
		private String id;
		private String name;
		private String mall_id;
		private String image_url;

		public ShopItem(String id, String name) {
			this.id = id;
			this.name = name;
		}

		/**
		 * The third argument is stored as mall_id, and image_url stays null.
		 */
		public ShopItem(String id, String name, String venueId) {
			this.id = id;
			this.name = name;
			this.mall_id = venueId;
		}

		public ShopItem(String id, String name, String mall_id, String image_url) {
			this.id = id;
			this.name = name;
			this.mall_id = mall_id;
			this.image_url = image_url;
		}

		public String getImage_url() {
			return image_url;
		}

		public void setImage_url(String image_url) {
			this.image_url = image_url;
		}

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getMall_id() {
			return mall_id;
		}

		public void setMall_id(String mall_id) {
			this.mall_id = mall_id;
		}
	}

	public Map<Long, ShopItem> getShops() {
		return shops;
	}

	/**
	 * Later changes to the passed map show through this model, because only the reference is kept.
	 */
	public void setShops(Map<Long, ShopItem> shops) {
		this.shops = shops;
	}

	public HashMap<Long, List<Long>> getShopTypes() {
		return shopTypes;
	}

	public void setShopTypes(HashMap<Long, List<Long>> shopTypes) {
		this.shopTypes = shopTypes;
	}

	public HashMap<Long, List<Long>> getShopCategories() {
		return shopCategories;
	}

	public void setShopCategories(HashMap<Long, List<Long>> shopCategories) {
		this.shopCategories = shopCategories;
	}

	public HashMap<Long, TypeItem> getTypesMap() {
		return typesMap;
	}

	public void setTypesMap(HashMap<Long, TypeItem> typesMap) {
		this.typesMap = typesMap;
	}

	public HashMap<Long, CategoryItem> getCategoryItemHashMap() {
		return categoryItemHashMap;
	}

	public void setCategoryItemHashMap(HashMap<Long, CategoryItem> categoryItemHashMap) {
		this.categoryItemHashMap = categoryItemHashMap;
	}

	public HashMap<Long, List<Long>> getTypeCategoriesMap() {
		return typeCategoriesMap;
	}

	public void setTypeCategoriesMap(HashMap<Long, List<Long>> typeCategoriesMap) {
		this.typeCategoriesMap = typeCategoriesMap;
	}
}
