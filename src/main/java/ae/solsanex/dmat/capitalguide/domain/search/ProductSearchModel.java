/*
 * Holds the result of a product search. It keeps product, shop and placement items keyed by id,
 * type and category lookup maps, and id lists that link products, shops and spaces to types,
 * categories and each other. The constructor makes every map empty, and the setters swap in the
 * given references. removeFailRelation trims the type and category lookups down to the ids
 * referenced by product or space relations. The inner classes carry the fields of one product,
 * space or shop each.
 */
package ae.solsanex.dmat.capitalguide.domain.search;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ProductSearchModel {
	private Map<Long, ProductItem> productsMap;
	private HashMap<Long, TypeItem> typesMap;
	private HashMap<Long, CategoryItem> categoryItemHashMap;
	private HashMap<Long, List<Long>> typeCategoriesMap;
	private HashMap<Long, List<Long>> shopTypes;
	private HashMap<Long, List<Long>> shopCategories;
	private HashMap<Long, List<Long>> productTypes;
	private HashMap<Long, List<Long>> productCategories;
	private Map<Long, List<Long>> spaceTypes;
	private Map<Long, List<Long>> spaceCategories;
	private Map<Long, List<Long>> shopProductsMap;
	private HashMap<Long, List<Long>> productSpaces;

	private Map<Long, SpaceItem> placements;
	private Map<Long, ShopItem> shops;

	/**
	 * Getters return empty maps until a setter replaces one; any setter may store null.
	 */
	public ProductSearchModel() {
		productsMap = new HashMap<>();
		shops = new HashMap<>();
		placements = new HashMap<>();
		shopProductsMap = new HashMap<>();
		typesMap = new HashMap<>();
		categoryItemHashMap = new HashMap<>();
		typeCategoriesMap = new HashMap<>();
		shopTypes = new HashMap<>();
		shopCategories = new HashMap<>();
		productTypes = new HashMap<>();
		productCategories = new HashMap<>();

		spaceTypes = new HashMap<>();
		spaceCategories = new HashMap<>();
		productSpaces = new HashMap<>();
	}

	/**
	 * Collects type ids from the productTypes and spaceTypes values and rebuilds typesMap with
	 * only those ids. Types referenced only through shopTypes are dropped, and a referenced id
	 * missing from typesMap gets a null entry. Example: typesMap {1, 2, 3}, productTypes {10: [1]}
	 * and spaceTypes {20: [3, 4]} give {1: item1, 3: item3, 4: null}. Both rebuilt maps are new
	 * objects, so references obtained earlier from the getters keep their old contents. The
	 * product and space relation maps must be non-null here.
	 */
	public void removeFailRelation() {
		Set<Long> typesId = new HashSet<>();
		HashMap<Long, TypeItem> fixedTypesMap = new HashMap<>();
		for (List<Long> currentProductTypes : productTypes.values()) {
			typesId.addAll(currentProductTypes);
		}

		for (List<Long> currentSpaceTypes : spaceTypes.values()) {
			typesId.addAll(currentSpaceTypes);
		}

		for (Long typeId : typesId) {
			fixedTypesMap.put(typeId, typesMap.get(typeId));
		}

		typesMap = fixedTypesMap;

		// The categories pass works the same way, reading productCategories and spaceCategories
		// only. typeCategoriesMap is left untouched and may still name types or categories that
		// were removed above.
		Set<Long> categories = new HashSet<>();
		HashMap<Long, CategoryItem> fixedCategoriesMap = new HashMap<>();
		for (List<Long> currentProductCategories : productCategories.values()) {
			categories.addAll(currentProductCategories);
		}

		for (List<Long> currentSpaceCategories : spaceCategories.values()) {
			categories.addAll(currentSpaceCategories);
		}

		for (Long categoryId : categories) {
			fixedCategoriesMap.put(categoryId, categoryItemHashMap.get(categoryId));
		}

		categoryItemHashMap = fixedCategoriesMap;
	}

	/**
	 * A non-static inner class, so an enclosing ProductSearchModel instance is needed to create
	 * one.
	 */
	public class ProductItem {
		private String id;
		private String name;

		public ProductItem(String id, String name) {
			this.id = id;
			this.name = name;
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
	}

	/**
	 * Unlike the other items, its ids are long values rather than strings.
	 */
	public class SpaceItem {
		private long id;
		private long shopId;
		private String spaceName;

		public SpaceItem(long id, long shopId, String spaceName) {
			this.id = id;
			this.shopId = shopId;
			this.spaceName = spaceName;
		}

		public long getId() {
			return id;
		}

		public void setId(long id) {
			this.id = id;
		}

		public long getShopId() {
			return shopId;
		}

		/**
		 * Takes an int, which is widened into the long field, so values beyond int range can only
		 * be set through the constructor.
		 */
		public void setShopId(int shopId) {
			this.shopId = shopId;
		}

		public String getSpaceName() {
			return spaceName;
		}

		public void setSpaceName(String spaceName) {
			this.spaceName = spaceName;
		}
	}

	/**
	 * Separate from FacilitySearchModel.ShopItem and has no image url; the no-argument constructor
	 * leaves every field null.
	 */
	public class ShopItem {
		private String id;
		private String name;
		private String mall_id;

		public ShopItem(String id, String name, String mall_id) {
			this.id = id;
			this.name = name;
			this.mall_id = mall_id;
		}

		public ShopItem() {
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

	public Map<Long, ProductItem> getProductsMap() {
		return productsMap;
	}

	public void setProductsMap(Map<Long, ProductItem> products) {
		this.productsMap = products;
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

	public HashMap<Long, List<Long>> getProductTypes() {
		return productTypes;
	}

	public void setProductTypes(HashMap<Long, List<Long>> productTypes) {
		this.productTypes = productTypes;
	}

	public HashMap<Long, List<Long>> getProductCategories() {
		return productCategories;
	}

	public void setProductCategories(HashMap<Long, List<Long>> productCategories) {
		this.productCategories = productCategories;
	}

	/**
	 * Returns the same map as getProductsMap.
	 */
	public Map<Long, ProductItem> getProducts() {
		return productsMap;
	}

	public Map<Long, SpaceItem> getPlacements() {
		return placements;
	}

	public void setPlacements(Map<Long, SpaceItem> placements) {
		this.placements = placements;
	}

	public Map<Long, ShopItem> getShops() {
		return shops;
	}

	public void setShops(Map<Long, ShopItem> shops) {
		this.shops = shops;
	}

	public Map<Long, List<Long>> getShopProductsMap() {
		return shopProductsMap;
	}

	public void setShopProductsMap(Map<Long, List<Long>> shopProductsMap) {
		this.shopProductsMap = shopProductsMap;
	}

	public Map<Long, List<Long>> getSpaceCategories() {
		return spaceCategories;
	}

	public void setSpaceCategories(Map<Long, List<Long>> spaceCategories) {
		this.spaceCategories = spaceCategories;
	}

	public Map<Long, List<Long>> getSpaceTypes() {
		return spaceTypes;
	}

	public void setSpaceTypes(Map<Long, List<Long>> spaceTypes) {
		this.spaceTypes = spaceTypes;
	}

	public HashMap<Long, List<Long>> getProductSpaces() {
		return productSpaces;
	}

	public void setProductSpaces(HashMap<Long, List<Long>> productSpaces) {
		this.productSpaces = productSpaces;
	}
}
