/*
 * Builds and draws the facility layer of a floor map in OpenGL. For each facility that has
 * perimeter walls, it creates a translucent ground area, a pin at the length-weighted centre of
 * the outline, and product pins for the facility's placements; all facility walls go into one
 * shared wall overlay. Pin images are queued on the shared PinImageLoader and pushed into every
 * pin with the same URL when they arrive. Each draw call first asks ClusterManager to group pins
 * that are close at the current scale. It then hides colliding labels, draws products for pins
 * that stand alone, and collects lone pins and cluster circles for postDraw, which renders walls,
 * areas and those collected objects afterwards. onTouch maps a ray to the metadata of the pin,
 * cluster or product it hits.
 */
package com.dravenor.gl.view.overlay;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.util.Log;

import com.example.pavel.openglmap.R;
import com.dravenor.gl.model.Ray;
import com.dravenor.gl.model.Sphere;
import com.dravenor.gl.utils.PinImageLoader;
import com.dravenor.gl.utils.TextureUtil;
import com.dravenor.gl.utils.TouchUtil;
import com.dravenor.gl.utils.model.PinConfig;
import com.dravenor.gl.view.drawmodel.ClusterViewObject;
import com.dravenor.gl.view.drawmodel.GeneralOpenGLDrawing;
import com.dravenor.gl.view.drawmodel.Metadata;
import com.dravenor.gl.view.drawmodel.PointerViewObject;
import com.dravenor.gl.view.overlay.enums.OverlayType;
import com.dravenor.gl.view.overlay.model.RenderParameter;
import com.dravenor.net.model.FacilityModel;
import com.dravenor.net.model.FloorModel;
import com.dravenor.net.model.NodeModel;
import com.dravenor.net.model.PlacementsModel;
import com.dravenor.net.model.ProductModel;
import com.dravenor.net.model.WallModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FacilityOverlay extends BaseOverlay {
	private String TAG;

	/**
	 * Multiplier on the floor wall height that gives the z of facility ground areas. Facility pins
	 * sit at that z plus facilityPinDeltaZ. It is slightly above the walls multiplier below, so
	 * areas and walls don't share one depth.
	 */
	public static final float facilityAreaDeltaZ = 1.0002F;
	public static final float facilityWallsAreaDeltaZ = 1.0001f;
    /**
     * Added to the area z for facility pins, but product pins use it alone as their absolute z.
     */
    public static final float facilityPinDeltaZ = 0.001f;

	/**
	 * One overlay with the merged wall geometry of every facility outline. It is null when the
	 * floor has no facility list, and postDraw checks for that.
	 */
	FacilityWallsOverlay facilityWalls;

	/**
	 * One pin per facility with at least one perimeter wall, in floor order. ClusterManager
	 * computes its distances from this list.
	 */
	public List<PointerViewObject> facilitiesViewObjects = new ArrayList<>();

	/**
	 * Product pins keyed by their facility pin. The list is empty when the facility has no usable
	 * placements.
	 */
	public Map<PointerViewObject, List<PointerViewObject>> mapFacilityProducts;
	/**
	 * Ground area per facility pin. postDraw and getRectFacility both iterate its key set.
	 */
	public Map<PointerViewObject, FloorGroundOverlay> mapFacilityFloorGround;
	/**
	 * Refilled by each draw with lone facility pins and cluster circles, which postDraw then
	 * renders.
	 */
	List<GeneralOpenGLDrawing> postDrawPointer = new ArrayList<>();
	final Context context;
	ClusterManager clusterManager;
	/**
	 * Image URL to every pin that uses it, so one finished download updates all of them.
	 */
	public Map<String, List<PointerViewObject>> mapUriPointer;
	PinImageLoader.OnImageLoadListener listenerImageDownload;
    /**
     * Result of the last getClusters call, read by onTouch. It stays null until the first draw.
     */
    List<Cluster> clusters = null;
	/**
	 * Ids of highlighted facilities, stored as Long. They are consulted when pins are built, so
	 * they affect pins created by later calls to initFacilityOverlay.
	 */
	ArrayList<Long> highLiedFacility;

	/**
	 * highLiedFacility is created empty just above the build loop, so every pin built here gets
	 * the default facility drawable and the non-highlighted image placeholder.
	 */
	public FacilityOverlay(Context context, FloorModel floorModel) {
		this.context = context;
		highLiedFacility = new ArrayList<>();
		// Drops downloads still queued from a previous overlay before this one queues its own
		// URLs.
		PinImageLoader.getInstance(context).cancelAllDownloads();
		mapFacilityProducts = new HashMap<>();
		mapFacilityFloorGround = new HashMap<>();
		mapUriPointer = new HashMap<>();

		if(floorModel.getFacility() != null){
			// One slot per facility. Slots for facilities with no walls stay null and are handed
			// to connectCoordinates as they are.
			float[][] facilityWallsObjects = new float[floorModel.getFacility().size()][];
			int facilityWallObjectsOffset = 0;
			for (FacilityModel facilityModel : floorModel.getFacility()) {
				List<NodeModel> nodeModels = new ArrayList<>();
				float wallDepth = 0;
				// Builds the outline from the first node of each wall. A node is skipped when
				// equalsDelta matches it to the last kept node within the wall's depth, so joined
				// walls don't add a corner twice. wallDepth ends as the depth of the last wall
				// whose node was kept.
				for (WallModel wallModel : facilityModel.getPerimeter().wallModels) {
					NodeModel nodeModelLast = null;
					if (nodeModels.size() > 0)
						nodeModelLast = nodeModels.get(nodeModels.size() - 1);
					NodeModel newNodeModel = wallModel.getNodeModels().get(0);
					if (nodeModelLast == null || !newNodeModel.equalsDelta(nodeModelLast, wallModel.getDepth())) {
						nodeModels.add(newNodeModel);
						wallDepth = wallModel.getDepth();
					}
				}
				float z = floorModel.getWallHeight() * facilityAreaDeltaZ;
				// A facility without walls gets no pin, area, walls or products, and it is also
				// absent from every map.
				if(facilityModel.getPerimeter().wallModels.size()>0) {
					float[] facilityColor = TextureUtil.convertHexToGlColor(facilityModel.getColor());
					// The ground fill's alpha is forced to 0.3, whatever alpha the hex color
					// carries.
					facilityColor[3] = 0.3f;
					FloorGroundOverlay floorGroundOverlay = new FloorGroundOverlay(facilityModel.getPerimeter(), facilityColor, z, true);

					List<PointF> points = new ArrayList<>();
					for (NodeModel nodeModel : nodeModels) {
						points.add(new PointF(nodeModel.getX(), nodeModel.getY()));
					}
					// Centre of the outline's perimeter, as computed in weightCenterOfFrame from
					// the deduplicated nodes.
					PointF pointCenter = weightCenterOfFrame(points);
					// The metadata carries the facility id and its 2D centre. Its tag is set to
					// the FacilityModel just below, and highLightFacility casts the tag back to
					// that type.
					Metadata metadata = new Metadata(facilityModel.getFacility_id(), Metadata.MetadataType.FACILITY, new float[]{pointCenter.x, pointCenter.y});
					String name = facilityModel.getName();

					final PointerViewObject pointerViewFacility = new PointerViewObject(
							context,
							isFasilityHiglited(facilityModel.getFacility_id()) ? R.drawable.facility_pin_placeholder_gl : R.drawable.default_facility_pin,
							name, 0.25F, context.getResources().getDimensionPixelSize(R.dimen.gl_facility_text_size), metadata);
					pointerViewFacility.setCenterPoint(pointCenter.x, pointCenter.y, z + facilityPinDeltaZ);
					metadata.setTag(facilityModel);
					facilitiesViewObjects.add(pointerViewFacility);
					String uriFacilityImage = facilityModel.getUri();
					// Only a non-empty URI is queued. A highlighted facility uses the selected
					// placeholder while its image loads.
					if (uriFacilityImage != null && uriFacilityImage.length() > 0) {
						PinImageLoader.getInstance(context).addImageUrlForUploading(uriFacilityImage,
								new PinConfig(isFasilityHiglited(facilityModel.getFacility_id()) ? R.drawable.selected_facility_pin_placeholder : R.drawable.facility_pin_placeholder_gl, R.dimen.gl_facility_pin_size, R.dimen.gl_facility_pin_offset_y)
						);

						// Groups pins by URL so the download listener can update every pin sharing
						// one image.
						List<PointerViewObject> list = mapUriPointer.get(uriFacilityImage);
						if (list == null) {
							list = new ArrayList<PointerViewObject>();
							mapUriPointer.put(uriFacilityImage, list);
						}
						list.add(pointerViewFacility);
                    }
                    // Copies the colour so the walls get their own alpha (0.3 + 0.2 = 0.5) without
                    // changing the ground colour array.
                    float[] wallColor = new float[4];
                    for (int i = 0; i < facilityColor.length; i++)
                        wallColor[i] = facilityColor[i];
                    wallColor[3] = (float)(wallColor[3] + 0.2);
                    // Walls use the deduplicated outline at wall height × 1.0001 and the last kept
                    // wall's depth. For example, a depth of 0.2 passes 0.05 as the last argument.
                    facilityWallsObjects[facilityWallObjectsOffset++] = FacilityWallsOverlay.buildCoordinates(nodeModels, floorModel.getDoors(), floorModel.getWallHeight() * facilityWallsAreaDeltaZ, wallDepth, wallColor, wallDepth / 4F);
					mapFacilityFloorGround.put(pointerViewFacility, floorGroundOverlay);

					List<PointerViewObject> facilityProducts = new ArrayList<>();
					// Product pins are built only when the facility has a product list, even
					// though the pins themselves come from its placements.
					if (facilityModel.getProducts() != null) {
						Map<NodeModel, List<ProductModel>> placement = new HashMap<>();
						for (ProductModel productModel : facilityModel.getProducts()) {
							List<ProductModel> productModels = placement.get(productModel.getPoint());
							if (productModels == null) {
								productModels = new ArrayList<>();
								placement.put(productModel.getPoint(), productModels);
							}
							productModels.add(productModel);
						}
						if (facilityModel.getPlacements() != null && !facilityModel.getPlacements().isEmpty()) {
							for (PlacementsModel placementsModel : facilityModel.getPlacements()) {
								// A placement whose x or y is exactly zero gets no pin.
								if (placementsModel.getX() != 0 && placementsModel.getY() != 0) {
									String nameSpace = null;
									if (placementsModel.getProducts() != null) {
										// Label rule: with more than one product it is the count
										// plus the localized products text, for example "3 "
										// followed by that text. With exactly one product it is
										// that product's name, and otherwise it is null.
										if (placementsModel.getProducts().size() > 1) {
											nameSpace = String.valueOf(placementsModel.getProducts().size()) + " " + context.getString(R.string.products_text);
										} else if (placementsModel.getProducts().size() == 1) {
											nameSpace = placementsModel.getProducts().get(0).getName();
										}
									}
									int resPointerId = R.drawable.default_product_pin;
									Metadata pointObjectMetadata = new Metadata(placementsModel.getId(), Metadata.MetadataType.SPACE, new float[]{placementsModel.getX(), placementsModel.getY()});
									pointObjectMetadata.setTag(nameSpace);
									PointerViewObject pointerViewObjectProduct = new PointerViewObject(context, resPointerId, nameSpace, 0.25F, context.getResources().getDimensionPixelSize(R.dimen.gl_products_text_size), pointObjectMetadata);
									// Product pins sit at the absolute z facilityPinDeltaZ, not on
									// top of the facility area's z.
									pointerViewObjectProduct.setCenterPoint(placementsModel.getX(), placementsModel.getY(), facilityPinDeltaZ);
									facilityProducts.add(pointerViewObjectProduct);
								}
							}
						}
					}
					mapFacilityProducts.put(pointerViewFacility, facilityProducts);
				}
			}
            // Merges the per-facility wall arrays into the single wall overlay.
            facilityWalls = new FacilityWallsOverlay(FacilityWallsOverlay.connectCoordinates(facilityWallsObjects));
        }

        // Must come after every pin's centre is set, because the manager computes all pairwise
        // distances once, from the centres pins have now.
        clusterManager = new ClusterManager(facilitiesViewObjects);
        // Runs once per finished URL. It fetches the bitmap and pushes it into each pin mapped to
        // that URL. An exception is printed and stops the remaining pins of that URL, but it does
        // not escape the listener.
        listenerImageDownload = url -> {
            List<PointerViewObject> pointers = mapUriPointer.get(url);
            Bitmap bitmap = PinImageLoader.getInstance(context).getPinImageByUrl(url);
            if (pointers != null)
                try {
                    for (PointerViewObject pointerViewObject : pointers)
                        pointerViewObject.updateTextureHandlerOfPin(url, bitmap);
                } catch (Exception e) {
                    e.printStackTrace();
                }
        };
        // Starts downloading every URL queued in the loop above.
        PinImageLoader.getInstance(context).loadAllImages(listenerImageDownload);
    }

    /**
     * Plain 2D Euclidean distance; for example, (0,0) to (3,4) gives 5.
     */
    public static double distanceBetweenPoints( double x1, double y1, double x2, double y2 )
    {
        return Math.sqrt( Math.pow( x2 - x1, 2 ) + Math.pow( y2 - y1, 2 ) );
    }

    /**
     * 3D distance between the first three elements of each array, so both arrays need at least
     * three values.
     */
    public static double distanceBetweenPoints(float[] point1, float[] point2){
        return Math.sqrt( Math.pow( point1[0] - point2[0], 2 ) + Math.pow( point1[1] - point2[1], 2 ) + Math.pow( point1[2] - point2[2], 2 ) );
    }

    /**
     * Rebuilds the whole overlay for a floor on this instance and keeps highLiedFacility, so
     * earlier highlights shape the new pins. The maps and lists are replaced with fresh instances
     * rather than cleared.
     */
    public void initFacilityOverlay(FloorModel floorModel) {
		Log.e("TAG","initFacilityOverlay:???????????????????????????????????????"+highLiedFacility.size());
        PinImageLoader.getInstance(context).cancelAllDownloads();
        mapFacilityProducts = new HashMap<>();
        mapFacilityFloorGround = new HashMap<>();
        mapUriPointer = new HashMap<>();
        facilitiesViewObjects = new ArrayList<>();
        // Reset so that a floor with no facility list draws no walls.
        facilityWalls = null;

        if(floorModel.getFacility() != null){
            float[][] facilityWallsObjects = new float[floorModel.getFacility().size()][];
            int facilityWallObjectsOffset = 0;
            for (FacilityModel facilityModel : floorModel.getFacility()) {
                List<NodeModel> nodeModels = new ArrayList<>();
                float wallDepth = 0;
                for (WallModel wallModel : facilityModel.getPerimeter().wallModels) {
                    NodeModel nodeModelLast = null;
                    if (nodeModels.size() > 0)
                        nodeModelLast = nodeModels.get(nodeModels.size() - 1);
                    NodeModel newNodeModel = wallModel.getNodeModels().get(0);
                    if (nodeModelLast == null || !newNodeModel.equalsDelta(nodeModelLast, wallModel.getDepth())) {
                        nodeModels.add(newNodeModel);
                        wallDepth = wallModel.getDepth();
                    }
                }
                float z = floorModel.getWallHeight() * facilityAreaDeltaZ;
                if(facilityModel.getPerimeter().wallModels.size()>0) {
                    float[] facilityColor = TextureUtil.convertHexToGlColor(facilityModel.getColor());
                    facilityColor[3] = 0.3f;
                    FloorGroundOverlay floorGroundOverlay = new FloorGroundOverlay(facilityModel.getPerimeter(), facilityColor, z, true);

                    List<PointF> points = new ArrayList<>();
                    for (NodeModel nodeModel : nodeModels) {
                        points.add(new PointF(nodeModel.getX(), nodeModel.getY()));
                    }
                    PointF pointCenter = weightCenterOfFrame(points);
                    Metadata metadata = new Metadata(facilityModel.getFacility_id(), Metadata.MetadataType.FACILITY, new float[]{pointCenter.x, pointCenter.y});
                    String name = facilityModel.getName();

                    // A highlighted facility with an image URL starts on the placeholder that the
                    // download will replace. A highlighted one without a URL gets the selected pin
                    // directly, and all others get the default pin.
                    final PointerViewObject pointerViewFacility = new PointerViewObject(
                            context,
                            isFasilityHiglited(facilityModel.getFacility_id())
                                    ? (facilityModel.getUri() != null && facilityModel.getUri().length() > 0 ? R.drawable.facility_pin_placeholder_gl : R.drawable.selected_facility_pin)
                                    : R.drawable.default_facility_pin,
                            name, 0.25F, context.getResources().getDimensionPixelSize(R.dimen.gl_facility_text_size), metadata);
                    pointerViewFacility.setCenterPoint(pointCenter.x, pointCenter.y, z + facilityPinDeltaZ);
                    metadata.setTag(facilityModel);
                    facilitiesViewObjects.add(pointerViewFacility);
                    String uriFacilityImage = facilityModel.getUri();
                    if (uriFacilityImage != null && uriFacilityImage.length() > 0) {
                        PinImageLoader.getInstance(context).addImageUrlForUploading(uriFacilityImage,
                                new PinConfig(isFasilityHiglited(facilityModel.getFacility_id()) ? R.drawable.selected_facility_pin_placeholder : R.drawable.facility_pin_placeholder_gl, R.dimen.gl_facility_pin_size, R.dimen.gl_facility_pin_offset_y)
                        );

                        List<PointerViewObject> list = mapUriPointer.get(uriFacilityImage);
                        if (list == null) {
                            list = new ArrayList<PointerViewObject>();
                            mapUriPointer.put(uriFacilityImage, list);
                        }
                        list.add(pointerViewFacility);
                    }
                    float[] wallColor = new float[4];
                    for (int i = 0; i < facilityColor.length; i++)
                        wallColor[i] = facilityColor[i];
                    wallColor[3] = (float)(wallColor[3] + 0.2);
                    facilityWallsObjects[facilityWallObjectsOffset++] = FacilityWallsOverlay.buildCoordinates(nodeModels, floorModel.getDoors(), floorModel.getWallHeight() * facilityWallsAreaDeltaZ, wallDepth, wallColor, wallDepth / 4F);
                    mapFacilityFloorGround.put(pointerViewFacility, floorGroundOverlay);

                    List<PointerViewObject> facilityProducts = new ArrayList<>();
                    if (facilityModel.getProducts() != null) {
                        Map<NodeModel, List<ProductModel>> placement = new HashMap<>();
                        for (ProductModel productModel : facilityModel.getProducts()) {
                            List<ProductModel> productModels = placement.get(productModel.getPoint());
                            if (productModels == null) {
                                productModels = new ArrayList<>();
                                placement.put(productModel.getPoint(), productModels);
                            }
                            productModels.add(productModel);
                        }
                        if (facilityModel.getPlacements() != null && !facilityModel.getPlacements().isEmpty()) {
                            for (PlacementsModel placementsModel : facilityModel.getPlacements()) {
                                if (placementsModel.getX() != 0 && placementsModel.getY() != 0) {
                                    String nameSpace = null;
                                    if (placementsModel.getProducts() != null) {
                                        if (placementsModel.getProducts().size() > 1) {
                                            nameSpace = String.valueOf(placementsModel.getProducts().size()) + " " + context.getString(R.string.products_text);
                                        } else if (placementsModel.getProducts().size() == 1) {
                                            nameSpace = placementsModel.getProducts().get(0).getName();
                                        }
                                    }
                                    int resPointerId = R.drawable.default_product_pin;
                                    Metadata pointObjectMetadata = new Metadata(placementsModel.getId(), Metadata.MetadataType.SPACE, new float[]{placementsModel.getX(), placementsModel.getY()});
                                    pointObjectMetadata.setTag(nameSpace);
                                    PointerViewObject pointerViewObjectProduct = new PointerViewObject(context, resPointerId, nameSpace, 0.25F, context.getResources().getDimensionPixelSize(R.dimen.gl_products_text_size), pointObjectMetadata);
                                    pointerViewObjectProduct.setCenterPoint(placementsModel.getX(), placementsModel.getY(), facilityPinDeltaZ);
                                    facilityProducts.add(pointerViewObjectProduct);
                                }
                            }
                        }
                    }
                    mapFacilityProducts.put(pointerViewFacility, facilityProducts);
                }
            }
            facilityWalls = new FacilityWallsOverlay(FacilityWallsOverlay.connectCoordinates(facilityWallsObjects));
        }

        // Rebuilt so distances match the new pins. The clusters field still holds the old list
        // until the next draw replaces it.
        clusterManager = new ClusterManager(facilitiesViewObjects);
        listenerImageDownload = url -> {
            List<PointerViewObject> pointers = mapUriPointer.get(url);
            Bitmap bitmap = PinImageLoader.getInstance(context).getPinImageByUrl(url);
            if (pointers != null)
                try {
                    for (PointerViewObject pointerViewObject : pointers)
                        pointerViewObject.updateTextureHandlerOfPin(url, bitmap);
                } catch (Exception e) {
                    e.printStackTrace();
                }
        };
        PinImageLoader.getInstance(context).loadAllImages(listenerImageDownload);
    }

	/**
	 * Linear search; the long argument is boxed to Long, matching how highLightFacility stores
	 * ids.
	 */
	private boolean isFasilityHiglited(long facilityId) {
		return highLiedFacility.contains(facilityId);
	}

	@Override
	public OverlayType getOverlayType() {
		return OverlayType.Department;
	}

	/**
	 * Scans the ground-area keys for a pin whose metadata id equals facilityID cast to int. It
	 * returns that area's rect nodes, or null when no facility matches.
	 */
	public NodeModel[] getRectFacility(long facilityID) {
		for(PointerViewObject pointerViewObject : mapFacilityFloorGround.keySet()){
			if(pointerViewObject.getMetadata().getId() == (int) facilityID ){
				FloorGroundOverlay groundOverlay = mapFacilityFloorGround.get(pointerViewObject);
				return groundOverlay.getRectNodes();
			}
		}
		return null;
	}

	/**
	 * The id is recorded even when no pin matches, so it still applies at the next
	 * initFacilityOverlay. Only the first matching pin has its texture swapped.
	 */
	public void highLightFacility(int facilityID) {
		highLiedFacility.add((long) facilityID);
		for (PointerViewObject facilitiesViewObject : facilitiesViewObjects){
			if(facilitiesViewObject.getMetadata().getId() == facilityID){
				FacilityModel facilityModel = (FacilityModel) facilitiesViewObject.getMetadata().getTag();
				if(facilityModel.getUri() != null && facilityModel.getUri().length() >0){
					// Checked before queuing, so loadAllImages below is started only when the
					// loader reported empty before this URL was added.
					boolean neeReload = PinImageLoader.getInstance(context).isEmpty();

					// Clears the cached texture for this URI so the image is built again with the
					// selected placeholder config.
					TextureUtil.getInductance().clearTexture(facilityModel.getUri());
					PinImageLoader.getInstance(context).addImageUrlForUploading(facilityModel.getUri(),
							new PinConfig(R.drawable.selected_facility_pin_placeholder , R.dimen.gl_facility_pin_size, R.dimen.gl_facility_pin_offset_y)
					);
					if(neeReload)
						PinImageLoader.getInstance(context).loadAllImages(listenerImageDownload);
				} else {
					// A facility without an image gets the selected pin drawable loaded and set
					// directly.
					int textureHandler = TextureUtil.getInductance().loadTexture(context, R.drawable.selected_facility_pin);
					facilitiesViewObject.updateTextureHandlerOfPin(textureHandler);
				}
				break;
			}
		}
	}

	/**
	 * Pairs a pin with its distance from a reference pin. Inside a cluster, the head pin is stored
	 * with distance 0.
	 */
	class PointerDistance{
		PointerViewObject pointerViewObject;
		double distance;

		public PointerDistance(){};
		public PointerDistance(PointerViewObject pointerViewObject, double distance){
			this.pointerViewObject = pointerViewObject;
			this.distance = distance;
		}

		@Override
		public String toString() {
			return "{" + pointerViewObject +"}";
		}
	}

	/**
	 * A cluster holds a head pin and its member entries, including the head. buildCenterPoint
	 * turns them into one circle object labelled with the member count.
	 */
	public static class Cluster  {
		Cluster(PointerViewObject pointerViewObject, List<PointerDistance> pointerDistanceList){
			this.pointerViewObject = pointerViewObject;
			this.pointerDistanceList = pointerDistanceList;
		}

		/**
		 * Starts at 1. It is recomputed as 0.1 plus maxDistance divided by the largest member
		 * distance.
		 */
		float scaleToBroke = 1;
		Sphere sphere;
		PointerViewObject pointerViewObject;
		List<PointerDistance> pointerDistanceList;
		ClusterViewObject circleGLDrawObject;

		/**
		 * Linear search by equals; returns null when the pin is not a member.
		 */
		PointerDistance getPointerDistance(PointerViewObject pointerViewObject){
			for(PointerDistance pointerDistance : pointerDistanceList){
				if(pointerDistance.pointerViewObject.equals(pointerViewObject))
					return pointerDistance;
			}
			return null;
		}

		/**
		 * True when the point lies within the sphere's radius in the XY plane; z is ignored.
		 */
		private boolean collisionWithPoint(NodeModel point){
			double dist = distanceBetweenPoints(new float[]{sphere.x, sphere.y, 0}, new float[]{point.getX(), point.getY(), 0});
			return dist < sphere.r;
		}

		public float[] getCenterPoint(){
			return circleGLDrawObject.getCenter();
		}

		/**
		 * Averages member centres in XY for the circle position, with example numbers: maxDistance
		 * 0.4 and a largest member distance of 2 give scaleToBroke 0.1 + 0.2 = 0.3. It then takes
		 * z and radius from the first member's rebuilt pin sphere.
		 */
		void buildCenterPoint(Context context,RenderParameter renderParameter, float maxDistance){

			Sphere centerClusterPoint = new Sphere();
			double biggestDistance = 0;
			for(PointerDistance pointerDistance : pointerDistanceList){
				float[] pointerViewPoint = pointerDistance.pointerViewObject.getCenter();
				centerClusterPoint.x +=pointerViewPoint[0];
				centerClusterPoint.y +=pointerViewPoint[1];
				if(biggestDistance < pointerDistance.distance)
					biggestDistance = pointerDistance.distance;
				// Every member is flagged here, and draw's label-collision pass skips flagged
				// pins.
				pointerDistance.pointerViewObject.disableRebuild = true;
			}

			scaleToBroke = 0.1f + (float)(maxDistance / biggestDistance);

			centerClusterPoint.x = centerClusterPoint.x / pointerDistanceList.size();
			centerClusterPoint.y = centerClusterPoint.y / pointerDistanceList.size();

			//take first pin like first object of cluster
			pointerDistanceList.get(0).pointerViewObject.disableRebuild = false;
			// Only the first member is re-enabled and rebuilt, so its pin sphere reflects the
			// current render parameters before its z and radius are copied.
			pointerDistanceList.get(0).pointerViewObject.rebuildModel(renderParameter);
			Sphere sphere = pointerDistanceList.get(0).pointerViewObject.getSpherePin();
			centerClusterPoint.z = sphere.z;
			centerClusterPoint.r = sphere.r;

			// Cluster metadata uses id 0 and is tagged with this Cluster, so a touch on the circle
			// can reach the cluster.
			Metadata metadata = new Metadata(0, Metadata.MetadataType.CLUSTER, new float[]{centerClusterPoint.x, centerClusterPoint.y});
			metadata.setTag(this);
			circleGLDrawObject  = new ClusterViewObject(
					String.valueOf(pointerDistanceList.size()),
					0.2F,
					context.getResources().getDimensionPixelSize(R.dimen.gl_cluster_text_size),
					metadata);

			circleGLDrawObject.setCenterPoint(centerClusterPoint.x, centerClusterPoint.y,  centerClusterPoint.z);
		}

		/**
		 * Recomputed only for clusters of more than one entry; a lone pin keeps its previous
		 * value.
		 */
		public void calculateScaleToBrokeCluster(float maxDistance) {
			if(pointerDistanceList.size() > 1){
				double biggestDistance = 0;
				for(PointerDistance pointerDistance : pointerDistanceList){
					if(biggestDistance < pointerDistance.distance)
						biggestDistance = pointerDistance.distance;
				}
				scaleToBroke = 0.1f + (float)(maxDistance / biggestDistance);
			}
		}

		public float getScaleToBroke() {
			return scaleToBroke;
		}
	}

	/**
	 * Computes pairwise pin distances once. It regroups pins only when the scale has moved more
	 * than 10% from the scale of the last grouping.
	 */
	public class ClusterManager{
		/**
		 * Scale of the last grouping. It starts at 0, but the first call still groups because the
		 * list is empty.
		 */
		float scaleModel = 0;
		/**
		 * Two pins join when their distance × scale is at most this value. For example, a distance
		 * of 2 joins at scale 0.2 (0.4) but not at 0.25 (0.5).
		 */
		float maxDistance = 0.4f;
		/**
		 * Lowest scale at which every pin formed its own cluster. At or above it, regrouping is
		 * skipped once all pins are already separate.
		 */
		float minScaleNoClusters = 0.1f;

		List<Cluster> list = new ArrayList<>();
		Map<PointerViewObject, List<PointerDistance>> clusterMap = new HashMap<>();
		Map<PointerViewObject, List<PointerDistance>> mapPointerDistance;

		/**
		 * Each pin's list holds the 3D centre distance to every other pin and excludes the pin
		 * itself by equals, so building it costs n² distance computations.
		 */
		ClusterManager(List<PointerViewObject> pointerViewObjects){
			mapPointerDistance = new HashMap<>();
			for(PointerViewObject pointerFrom : pointerViewObjects){
				List<PointerDistance> listPointDistance = new ArrayList<PointerDistance>(pointerViewObjects.size());
				mapPointerDistance.put(pointerFrom, listPointDistance);
				for(PointerViewObject pointTo : pointerViewObjects){
					if(!pointerFrom.equals(pointTo)){
						PointerDistance pointerDistance = new PointerDistance();
						pointerDistance.pointerViewObject = pointTo;
						pointerDistance.distance = distanceBetweenPoints(pointerFrom.getCenter(), pointTo.getCenter());
						listPointDistance.add(pointerDistance);
					}
				}
			}
        }

        /**
         * Setting scaleModel to 1 and emptying the list forces the next getClusters call to
         * regroup. onTouch schedules this after a cluster is touched.
         */
        public void resetClusters() {
            scaleModel = 1;
            list.clear();
        }

		public List<Cluster> getClusters(float scale, RenderParameter renderParameter){
            // During a scale gesture the previous grouping is returned unchanged.
            if (renderParameter.inScaleMode) {
                return list;
            } else {
                // For example, with a last scale of 2.0, a scale of 2.1 gives 1.05 and keeps the
                // grouping, while 2.3 gives 1.15 and regroups.
                float percentScale = scale / scaleModel;
                //ignore internal changes in scale
                if (facilitiesViewObjects.size() > 0 && (list.size() == 0 || percentScale < 0.9 || percentScale > 1.1)) {
                    Log.i("getClusters", "need clustering because scale changes zoom more then 1.2 and zoom out les" + scale);
                    scaleModel = scale;
                    // scaleModel is already updated, so zooming in from an all-separate state
                    // returns early without regrouping.
                    if (list.size() == facilitiesViewObjects.size() && scaleModel >= minScaleNoClusters) {
                        Log.i("getClusters", "no need clustering because all objects in separate clusters " + scaleModel + " min:" + minScaleNoClusters);
                        return list;
                    }

                    list.clear();
                    clusterMap.clear();

                    // Each head is the first remaining pin in HashMap key order, which is not
                    // defined, so the head choice can vary.
                    List<PointerViewObject> pointerViewObjectList = new ArrayList<>(mapPointerDistance.keySet());
                    while (pointerViewObjectList.size() > 0) {
                        PointerViewObject pointerViewObject = pointerViewObjectList.get(0);
                        List<PointerDistance> listDistance = mapPointerDistance.get(pointerViewObject);
                        List<PointerDistance> listInClusters = new ArrayList<>();
                        listInClusters.add(new PointerDistance(pointerViewObject, 0));

                        // Members include pins already claimed by earlier clusters, so a pin can
                        // sit in several clusters until the filter below runs.
                        for (PointerDistance pointerDistance : listDistance) {
                            double d = pointerDistance.distance * scale;
                            if (d <= maxDistance) {
                                listInClusters.add(pointerDistance);
                            }
                        }
                        clusterMap.put(pointerViewObject, listInClusters);

                        // Removes the head and its members from the pins still waiting for a
                        // cluster.
                        for (PointerDistance pointerDistance : listInClusters) {
                            pointerViewObjectList.remove(pointerDistance.pointerViewObject);
                        }
                        Cluster cluster = new Cluster(pointerViewObject, listInClusters);
                        list.add(cluster);
                    }

                    // Keeps each head and drops a member that another cluster holds at a smaller
                    // distance; on a tie the member stays in both. For example, pin P at 0.3 from
                    // head A and 0.2 from head B stays only in B.
                    for (Cluster cluster : list) {
                        List<PointerDistance> listInClustersFiltered = new ArrayList<>();

                        for (PointerDistance pointerDistance : cluster.pointerDistanceList) {
                            if (pointerDistance.distance == 0) {
                                listInClustersFiltered.add(pointerDistance);
                            } else {
                                boolean valuable = true;
                                for (Cluster clusterTo : list) {
                                    if (!clusterTo.equals(cluster)) {
                                        PointerDistance pointerDistanceTo = clusterTo.getPointerDistance(pointerDistance.pointerViewObject);
                                        if (pointerDistanceTo != null) {
                                            if (pointerDistance.distance > pointerDistanceTo.distance) {
                                                valuable = false;
                                                break;
                                            }
                                        }
                                    }
                                }
                                if (valuable)
                                    listInClustersFiltered.add(pointerDistance);
                            }
                        }
                        cluster.pointerDistanceList = listInClustersFiltered;
                        // Runs for every cluster, including single-pin ones, so each cluster gets
                        // a circle object.
                        cluster.buildCenterPoint(context, renderParameter, maxDistance);
                    }
                    // When every pin stands alone, this scale becomes the new minScaleNoClusters.
                    if (list.size() == facilitiesViewObjects.size())
                        minScaleNoClusters = scaleModel;
                }
                return list;
            }
		}
	}

    /**
     * Sum of edge lengths; it is 0 for a null or empty list.
     */
    private double perimeterSize(List<Line> lines) {
        double length = 0;
        if (lines != null && !lines.isEmpty()) {
            for (Line lineItem : lines)
                length = length + lineItem.lineLength();
        }
        return length;
    }

    /**
     * Averages edge midpoints weighted by edge length. For the square (0,0),(2,0),(2,2),(0,2), the
     * midpoints are (1,0),(2,1),(1,2),(0,1), each weighted by 2, so x = 8/8 = 1 and y = 1. It
     * returns null when the perimeter is 0.
     */
    public PointF weightCenterOfFrame(List<PointF> polygonPoints) {
        PointF centralPoint = null;

        List<Line> lines = new ArrayList<>();
        for (int i = 0; i < polygonPoints.size(); i++) {
            // The last edge closes the outline back to the first point.
            if (i == polygonPoints.size() - 1)
                lines.add(new Line(polygonPoints.get(i), polygonPoints.get(0)));
            else
                lines.add(new Line(polygonPoints.get(i), polygonPoints.get(i + 1)));
        }

        double perimeter = perimeterSize(lines);
        if (perimeter != 0) {
            double tempSumOfXCenterLineLength = 0;
            double tempSumOfYCenterLineLength = 0;

            for (int i = 0; i < lines.size(); i++) {
                Line lineE = lines.get(i);
                tempSumOfXCenterLineLength += lineE.centerPoint().x * lineE.lineLength();
                tempSumOfYCenterLineLength += lineE.centerPoint().y * lineE.lineLength();
            }

            float x = (float) (tempSumOfXCenterLineLength / perimeter);
            float y = (float) (tempSumOfYCenterLineLength / perimeter);

            centralPoint = new PointF(x, y);
        }

        return centralPoint;
    }

    public class Line {
        private PointF startPoint;
        private PointF endPoint;

        public Line(PointF start, PointF end) {
            startPoint = start;
            endPoint = end;
        }

        public PointF centerPoint() {
            return new PointF((startPoint.x + endPoint.x) / 2, (startPoint.y + endPoint.y) / 2);
        }

        public double lineLength() {
            return distanceBetweenPoints(startPoint.x, startPoint.y, endPoint.x, endPoint.y);
        }
    }

	@Override
	public void postDraw(RenderParameter renderParameter) {
		// Walls are drawn first, then every facility area, then the pins and circles that draw
		// collected this frame.
		if(facilityWalls != null)
			facilityWalls.draw(renderParameter);
        for (PointerViewObject pointerViewObject : mapFacilityFloorGround.keySet()) {
            FloorGroundOverlay floorGroundOverlay = mapFacilityFloorGround.get(pointerViewObject);
            floorGroundOverlay.draw(renderParameter);
        }

        for (GeneralOpenGLDrawing pointerViewObject : postDrawPointer)
            pointerViewObject.draw(renderParameter);
    }

	/**
	 * Spheres collide when the squared centre distance is at most the squared sum of radii; for
	 * example, centres 3 apart with radii 1 and 2 give 9 ≤ 9, which collides. At scale 10 or more
	 * nothing collides, so every pin and label stays shown.
	 */
	private boolean calculateCollision(Sphere one, Sphere two, float scale){
		if(scale < 10){
			double dist = Math.pow(two.x - one.x, 2) + Math.pow(two.y - one.y, 2) + Math.pow(two.z - one.z, 2);
			double r = Math.pow(one.r + two.r, 2);
			return dist <= r;
		} else {
			return false;
		}
	}

	@Override
	public void draw(RenderParameter renderParameter) {
		postDrawPointer.clear();
		// Clustering runs first because buildCenterPoint sets the disableRebuild flags that the
		// passes below read.
		clusters = clusterManager.getClusters(renderParameter.scale, renderParameter);

		//build main objects
		for(PointerViewObject pointerViewObject : facilitiesViewObjects){
			pointerViewObject.rebuildModel(renderParameter);
        }

        // Labels can only be hidden for pins that stand alone in their cluster.
        List<PointerViewObject> drawSphereObjects = new ArrayList<>();

        for (Cluster cluster : clusters) {
            if (cluster.pointerDistanceList.size() == 1) {
                drawSphereObjects.add(cluster.pointerDistanceList.get(0).pointerViewObject);
            }
        }

        //pointers to center cluster and pointer to pointers in cluster
        boolean collisionObjects;
        // Repeats until a pass hides nothing. A lone pin's label is hidden when another active
        // pin's pin sphere overlaps its text sphere, and hidden pins leave the candidate set, so
        // each label is hidden at most once.
        do {
            collisionObjects = false;
            for (PointerViewObject pointsFrom : facilitiesViewObjects) {
                if (pointsFrom.disableRebuild)
                    continue;
                for (PointerViewObject pointsTo : facilitiesViewObjects) {
                    if (pointsTo.disableRebuild)
                        continue;

                    if (drawSphereObjects.contains(pointsTo)) {
                        if (pointsFrom != pointsTo) {
                            if (pointsTo.getSphereText() != null && calculateCollision(pointsFrom.getSpherePin(), pointsTo.getSphereText(), renderParameter.scale)) {
                                collisionObjects = true;
                                drawSphereObjects.remove(pointsTo);
                                pointsTo.disableDrawText();
                            }
                        }
                    }
                }
            }
        } while (collisionObjects);

        for (Cluster cluster : clusters) {
            if (cluster.pointerDistanceList.size() == 1) {

                //pointers to color areas - ground square
                PointerViewObject pointerViewObjectLink = cluster.pointerDistanceList.get(0).pointerViewObject;
                FloorGroundOverlay groundOverlay = mapFacilityFloorGround.get(pointerViewObjectLink);
                // Products are shown only for a lone facility pin that has at least one product
                // pin.
                if (mapFacilityProducts.get(pointerViewObjectLink) != null && mapFacilityProducts.get(pointerViewObjectLink).size() > 0) {

                    //pointers to product objects
                    for (PointerViewObject pointerViewObject : mapFacilityProducts.get(pointerViewObjectLink)) {
                        // Both spheres must be rebuilt before the collision passes read them.
                        pointerViewObject.rebuildModel(renderParameter);
                        pointerViewObject.buildPointSphereObject();
                        pointerViewObject.buildTextSphereObject();
                    }

                    List<PointerViewObject> drawSphereProducts = new ArrayList<>();
                    drawSphereProducts.addAll(mapFacilityProducts.get(pointerViewObjectLink));

                    // Hides whole product pins whose pin sphere overlaps that of a product still
                    // visible. Pins are compared in list order, so earlier pins tend to survive.
                    do {
                        collisionObjects = false;
                        for (PointerViewObject pointsFrom : mapFacilityProducts.get(pointerViewObjectLink)) {
                            if (drawSphereProducts.contains(pointsFrom)) {
                                for (PointerViewObject pointsTo : mapFacilityProducts.get(pointerViewObjectLink)) {
                                    if (drawSphereProducts.contains(pointsTo)) {
                                        if (!pointsTo.equals(pointsFrom)) {
                                            if (calculateCollision(pointsFrom.getSpherePin(), pointsTo.getSpherePin(), renderParameter.scale)) {
                                                collisionObjects = true;
                                                drawSphereProducts.remove(pointsTo);
                                                pointsTo.disableDrawObject();
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    } while (collisionObjects);

                    // Hides labels of still-visible products whose text sphere overlaps any
                    // product's pin sphere, including the pin of a product hidden above.
                    do {
                        collisionObjects = false;
                        for (PointerViewObject pointsFrom : mapFacilityProducts.get(pointerViewObjectLink)) {
                            for (PointerViewObject pointsTo : mapFacilityProducts.get(pointerViewObjectLink)) {

                                if (drawSphereProducts.contains(pointsTo)) {
                                    if (!pointsTo.equals(pointsFrom))
                                        if (pointsTo.getSphereText() != null && calculateCollision(pointsFrom.getSpherePin(), pointsTo.getSphereText(), renderParameter.scale)) {
                                            collisionObjects = true;
                                            drawSphereProducts.remove(pointsTo);
                                            pointsTo.disableDrawText();
                                        }
                                }
                            }
                        }
                    } while (collisionObjects);

                    // Products are drawn immediately, while their facility pin is deferred to
                    // postDraw.
                    for (PointerViewObject pointerViewObject : mapFacilityProducts.get(pointerViewObjectLink)) {
                        pointerViewObject.draw(renderParameter);
                    }
                }

                //pointers to pin objects
                postDrawPointer.add(pointerViewObjectLink);
            } else {
                // A multi-pin cluster is drawn only as its circle, rebuilt for this frame and
                // deferred to postDraw.
                cluster.circleGLDrawObject.rebuildModel(renderParameter);

                postDrawPointer.add(cluster.circleGLDrawObject);
            }
        }
	}

    /**
     * Tests lone pins and cluster circles in cluster order and returns the first hit. Products of
     * lone pins are tested only after every cluster misses.
     */
    public Metadata onTouch(Ray ray) {
        Metadata metadata;
        List<PointerViewObject> pointerViewObjects = new ArrayList<>();

        if (clusters != null) {
            for (Cluster cluster : clusters) {
                if (cluster.pointerDistanceList.size() == 1) {
                    PointerViewObject pointerViewObject = cluster.pointerDistanceList.get(0).pointerViewObject;
                    Sphere sphere = pointerViewObject.getSpherePin();
                    if (TouchUtil.isIntersectSphereAndRay(sphere, ray)) {
                        return pointerViewObject.getMetadata();
                    }
                    pointerViewObjects.add(pointerViewObject);
                } else {
                    // The circle's text sphere is rebuilt before testing, so the hit area matches
                    // the current frame.
                    cluster.circleGLDrawObject.buildTextSphereObject();
                    Sphere sphere = cluster.circleGLDrawObject.getSphereText();
                    if (sphere != null && TouchUtil.isIntersectSphereAndRay(sphere, ray)) {
                        metadata = cluster.circleGLDrawObject.getMetadata();
                        //reset clustering once the touched cluster has been handled
                        metadata.setToDoAfter(() -> clusterManager.resetClusters());
                        return metadata;
                    }
                }
            }
        }

        for (PointerViewObject pointerViewObject : pointerViewObjects) {
            if (mapFacilityProducts.get(pointerViewObject) != null) {
                for (PointerViewObject pointerViewObjectProduct : mapFacilityProducts.get(pointerViewObject)) {
                    Sphere sphere = pointerViewObjectProduct.getSpherePin();
                    if (sphere != null && TouchUtil.isIntersectSphereAndRay(sphere, ray)) {
                        Log.i("onTouch", "new text:" + pointerViewObjectProduct.getText());
                        return pointerViewObjectProduct.getMetadata();
                    }
                }
            }
        }

        // No hit returns NONE metadata with id 0 and an empty coordinate array.
        return new Metadata(0, Metadata.MetadataType.NONE, new float[]{});
    }
}
