/*
 * Converts a floor and its facilities from the app's object types into the rendering library's
 * FloorModel, either as one assembled model or as a stream of partial models. mapDataToModel first
 * stores the floor's scale, wall height and door width in static fields through initFloorFields,
 * then concatenates streams that each emit a FloorModel tagged with an EmittedType: area
 * (perimeters and walls), doors, portals and facilities, in that order. mapObjectToModel builds
 * the same content synchronously into a single model and then normalises it. Both paths use the
 * same conversion steps for walls, doors, products and placements, and each facility's placements
 * and their products are read from the database.
 */
package ae.solsanex.dmat.capitalguide.ui.activity.map.model;

import ae.solsanex.dmat.capitalguide.api.model.venues.floor.Door;
import ae.solsanex.dmat.capitalguide.api.model.venues.floor.Portal;
import ae.solsanex.dmat.capitalguide.api.model.venues.floor.WallModel;
import ae.solsanex.dmat.capitalguide.database.sessions.PlacementProductsDBSession;
import ae.solsanex.dmat.capitalguide.database.sessions.SpacesDBSession;
import ae.solsanex.dmat.capitalguide.objects.EntryObject;
import ae.solsanex.dmat.capitalguide.objects.FacilityObject;
import ae.solsanex.dmat.capitalguide.objects.FloorObject;
import ae.solsanex.dmat.capitalguide.objects.ProductObject;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.Log;

import com.google.gson.Gson;
import com.dravenor.gl.utils.ObjectModelTransform;
import com.dravenor.net.model.DoorModel;
import com.dravenor.net.model.ElevatorModel;
import com.dravenor.net.model.FacilityModel;
import com.dravenor.net.model.FloorModel;
import com.dravenor.net.model.NodeModel;
import com.dravenor.net.model.Perimeter;
import com.dravenor.net.model.PlacementsModel;
import com.dravenor.net.model.PortalModel;
import com.dravenor.net.model.ProductModel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import rx.Observable;

public class FloorGLMapper {
    private static final String TAG = "FloorGLMapper";
    /**
     * Pixels per millimetre, the floor's pxWidth divided by its mmWidth. It is written by
     * initFloorFields on each mapDataToModel call and read later, when the area stream runs.
     */
    private static float scaleMmToPx;
    private static float pxWallHeight;
    private static float pxDoorWidth;

    /**
     * A fixed door width in millimetres for facility entries. initFloorFields turns it into
     * pxDoorWidth: a floor 2000 px wide and 40000 mm wide gives 0.05 px/mm, so doors become 800 *
     * 0.05 = 40 px wide.
     */
    private static float mmDoorWidth = 800;


    /**
     * The returned stream emits at most four FloorModels, each carrying one part. Concat
     * subscribes to each source only after the previous one completes, so a consumer sees Area,
     * then Doors, then Portals (only when the floor has portals), then Facility (only when
     * facilityObjects is non-null). A non-numeric facility id makes Integer.parseInt throw inside
     * the stream, and the error reaches the subscriber.
     */
    public static Observable<FloorModel> mapDataToModel(final Context context, FloorObject floorObject, Collection<FacilityObject> facilityObjects) {

        // Must run before any stream is subscribed: the facility door widths and the area model's
        // scale and wall height are read from these static fields.
        initFloorFields(floorObject);

        // For each facility, zip waits for one list each of doors, products and walls; each helper
        // emits exactly one list. toList then gathers all built facilities into a single emission.
        Observable<FloorModel> facilityModelObservable = facilityObjects != null ? Observable.from(facilityObjects).flatMap(
                facilityModel -> Observable.zip(Observable.just(facilityModel),
                        doorModelObservable(facilityModel.getEntries(), pxDoorWidth),
                        productsObservable(facilityModel.getProducts(),Integer.parseInt(facilityModel.getId())),
                        wallMapperObservable(facilityModel.getWalls()),
                        (facilityObject, doorModels, productModels, walls) -> {
                            com.dravenor.net.model.FacilityModel facilityModel1 = new com.dravenor.net.model.FacilityModel();

                            facilityModel1.setColor(facilityObject.getColor());
                            facilityModel1.setFacility_id(Integer.parseInt(facilityObject.getId()));
                            facilityModel1.setUri(facilityObject.getImageUrl());
                            facilityModel1.setName(facilityObject.getName());
                            facilityModel1.setProducts(productModels);
                            facilityModel1.setDoors(doorModels);
                            facilityModel1.setPerimeter(new Perimeter(walls));
                            // This has to come after setFacility_id above, because the placement
                            // lookup queries the database by that id.
                            facilityModel1.setPlacements(getPlacementsModels(context, facilityModel1));
                            return facilityModel1;
                        })
        ).toList().map(facilityModels -> {
            FloorModel floorModel = new FloorModel();
            floorModel.setFacility(facilityModels);
            floorModel.setEmittedType(FloorModel.EmittedType.Facility);
            Log.e("TAG", "facilityModelObservable: -------> 4");
            return floorModel;
        }) : Observable.empty();

        // The order of these arguments fixes the order in which the EmittedType parts reach the
        // subscriber.
        return Observable.concat(floorAreaObservable(floorObject),
                                    doorsMapperObservable(floorObject),
                                        portalsMapperObservable(floorObject),
                                            facilityModelObservable);
    }

    /**
     * Both sources emit exactly one list, an empty list when their input is null, so zip produces
     * exactly one Area model.
     */
    private static Observable<FloorModel> floorAreaObservable(final FloorObject floorObject) {
        return Observable.zip(
                floorPerimeterMapper(floorObject.getPerimeter()),
                        wallMapperObservable(floorObject.getWalls()),
                (perimeters, wallModels) -> {
                    FloorModel floorModel = new FloorModel();

                    floorModel.setFloor_id(floorObject.getFloorId());
                    floorModel.setVenue_id(floorObject.getVenueId());
                    floorModel.setWidth(floorObject.getPxWidth());
                    floorModel.setHeight(floorObject.getPxHeight());
                    floorModel.setAngelToNorth(floorObject.getAngelToNorth());
                    // The px-per-mm scale from initFloorFields is what gets stored through
                    // setScaleMToMM.
                    floorModel.setScaleMToMM(scaleMmToPx);
                    floorModel.setWallHeight(pxWallHeight);

                    floorModel.setPerimeters(perimeters);
                    floorModel.setWalls(wallModels);
                    floorModel.setEmittedType(FloorModel.EmittedType.Area);
                    Log.e("TAG", "floorAreaObservable: -------> 1");
                    return floorModel;
                });
    }


    /**
     * Each entry becomes a door with one vertex at the entry's px/py and the given width. An empty
     * entry list yields one empty list rather than no emission, so the zip in mapDataToModel still
     * fires.
     */
    public static Observable<List<DoorModel>> doorModelObservable(List<EntryObject> entryObjectList, float pxDoorWidth) {
        return Observable.from(entryObjectList).map(entryObject -> {
            DoorModel object = new DoorModel();
            object.setCategory("door");
            object.setWidth(pxDoorWidth);
            ArrayList<NodeModel> vertex = new ArrayList<>();
            vertex.add(new NodeModel(entryObject.getPx(), entryObject.getPy()));
            object.setVertex(vertex);
            return object;
        }).toList();
    }
    
    /**
     * Each product is converted with mapProductModel. All products carry the facility id passed
     * in, not one read from the product.
     */
    public static Observable<List<ProductModel>> productsObservable(List<ProductObject> productObjects, int facilityId) {
        return Observable.from(productObjects).map(productObject ->
                mapProductModel(productObject, facilityId)).toList();
    }

    /**
     * Loads the stored placements for the facility's id, then replaces each placement's products
     * with those stored for that placement's id. A null product or facility id becomes 0, and a
     * non-numeric one makes Integer.valueOf throw. Each product gets an empty NodeModel as its
     * point.
     */
    @NonNull
    private static List<PlacementsModel> getPlacementsModels(Context context, com.dravenor.net.model.FacilityModel facilityModel) {
        List<PlacementsModel> placementsModels = new ArrayList<>();
        placementsModels.addAll(
                SpacesDBSession.getPlacementOfShop(
                        context,
                        String.valueOf(facilityModel.getFacility_id())));

        for(PlacementsModel placementsModel: placementsModels) {
            List<ProductModel> products = new ArrayList<>();
            for (ae.solsanex.dmat.capitalguide.api.model.venues.products.ProductModel product: PlacementProductsDBSession.getProductsBySpacesId(context, String.valueOf(placementsModel.getId()))){
                products.add(new ProductModel(product.getId() != null ? Integer.valueOf(product.getId()):0,
                        product.getFacilityId() != null ? Integer.valueOf(product.getFacilityId()):0,
                        product.getName(),new NodeModel(), product.getImage_url()));
            }
            placementsModel.setProducts(products);
        }

        return placementsModels;
    }

    /**
     * The synchronous counterpart of mapDataToModel. It computes scale and door width in locals
     * and never touches the static fields. Doors and exits, portals, perimeters and walls are
     * always set; facilities are set only when facilityObjects is non-null.
     */
    public static FloorModel mapObjectToModel(Context context, FloorObject floorObject, Collection<FacilityObject> facilityObjects) {
        FloorModel floorModel = new FloorModel();
        floorModel.setFloor_id(floorObject.getFloorId());
        floorModel.setVenue_id(floorObject.getVenueId());
        floorModel.setWidth(floorObject.getPxWidth());
        floorModel.setHeight(floorObject.getPxHeight());
        floorModel.setAngelToNorth(floorObject.getAngelToNorth());

        float mDoorWidth = 800;
        // With mmWidth 0 this float division yields Infinity, or NaN when pxWidth is also 0, and
        // does not throw.
        float scaleMeterToMM = (floorObject.getPxWidth()*1.f)/(floorObject.getMmWidth()*1.f);
        float wallHeight = floorObject.getWallHaight();

        // The same 800 mm door converted to pixels: at 0.05 px/mm this gives 40 px.
        float doorWidth = mDoorWidth*scaleMeterToMM;


        floorModel.setScaleMToMM(scaleMeterToMM);
        floorModel.setWallHeight(wallHeight);

        floorModel.setPerimeters(mapFloorPerimeter(floorObject.getPerimeter()));

        floorModel.setWalls(mappingWalls(floorObject.getWalls()));

        floorModel.setDoors(mapDoors(floorObject));
        floorModel.setPortals(mapPortals(floorObject));



        if(facilityObjects != null){
            List<FacilityModel> facilityModelList = new ArrayList<>();
            for (FacilityObject facilityObject : facilityObjects) {
                FacilityModel facilityModel = new FacilityModel();
                facilityModel.setColor(facilityObject.getColor());
                facilityModel.setFacility_id(Integer.parseInt(facilityObject.getId()));
                facilityModel.setUri(facilityObject.getImageUrl());
                facilityModel.setName(facilityObject.getName());
                ArrayList<DoorModel> doors = new ArrayList<>();
                for (EntryObject entryObject : facilityObject.getEntries()) {
                    DoorModel object = new DoorModel();
                    object.setCategory("door");
                    object.setWidth(doorWidth);
                    ArrayList<NodeModel> vertex = new ArrayList<>();
                    vertex.add(new NodeModel(entryObject.getPx(), entryObject.getPy()));
                    object.setVertex(vertex);
                    doors.add(object);
                }
                List<ProductModel> productModels = new ArrayList<>();
                for (ProductObject productObject : facilityObject.getProducts()) {
                    ProductModel productModel = mapProductModel(productObject, Integer.parseInt(facilityObject.getId()));
                    productModels.add(productModel);
                }
                facilityModel.setProducts(productModels);
                facilityModel.setDoors(doors);
                facilityModel.setPerimeter(new Perimeter(mappingWalls(facilityObject.getWalls())));
                facilityModel.setPlacements(getPlacementsModels(context, facilityModel));
                facilityModelList.add(facilityModel);
            }
            floorModel.setFacility(facilityModelList);
        }

        new Gson().toJson(floorModel);
        // Runs only after every part of the model is set, so the library works on the complete
        // floor.
        new ObjectModelTransform().normaliseFloor(floorModel);
        return floorModel;
    }

    /**
     * A null portal list gives an empty stream, so no Portals model is emitted, whereas the doors
     * stream still emits an empty list. A portal contributes one vertex for each end whose z
     * matches this floor's level: both ends on this level give two vertices, and neither end gives
     * an empty vertex list.
     */
    public static Observable<FloorModel> portalsMapperObservable(FloorObject floorObject) {
        return floorObject.getPortals() != null ? Observable.from(floorObject.getPortals()).map(door -> {
            PortalModel doorModel = new PortalModel();
            doorModel.setCategory("portal");
            ArrayList<NodeModel> vertex = new ArrayList<>();
            if (door.getFrom_z() == floorObject.getLevel()) {
                vertex.add(new NodeModel(door.getFrom_px(), door.getFrom_py()));
            }
            if (door.getTo_z() == floorObject.getLevel()) {
                vertex.add(new NodeModel(door.getTo_px(), door.getTo_py()));
            }
            doorModel.setVertex(vertex);
            return doorModel;
        }).toList().map(c -> {
            List<ElevatorModel> portals = new ArrayList<>();
            portals.addAll(c);
            return portals;
        }).map(elevatorModels -> {

            FloorModel floorModel = new FloorModel();
            floorModel.setPortals(elevatorModels);

            Log.e("TAG", "portalsMapperObservable: -------> 3");
            floorModel.setEmittedType(FloorModel.EmittedType.Portals);
            return floorModel;
        }) :  Observable.empty();
    }

    /**
     * The synchronous form of portalsMapperObservable, with the same level rule for vertices. A
     * null portal list gives an empty list.
     */
    @NonNull
    private static List<ElevatorModel> mapPortals(FloorObject floorObject) {
        List<ElevatorModel> portals = new ArrayList<>();
        if(floorObject.getPortals() != null){
            for (Portal door : floorObject.getPortals()) {
                PortalModel doorModel = new PortalModel();
                doorModel.setCategory("portal");
                ArrayList<NodeModel> vertex = new ArrayList<>();

                if(door.getFrom_z() ==  floorObject.getLevel()){
                    vertex.add(new NodeModel(door.getFrom_px(), door.getFrom_py()));
                }

                if(door.getTo_z() == floorObject.getLevel()){
                    vertex.add(new NodeModel(door.getTo_px(), door.getTo_py()));
                }

                doorModel.setVertex(vertex);
                portals.add(doorModel);
            }
        }
        return portals;
    }

    /**
     * Regular doors come first and exits are appended after them. Either source may be null and is
     * then skipped.
     */
    private static List<DoorModel> mapDoors(FloorObject floorObject) {
        List<DoorModel> doorModels = new ArrayList<>();

        if (floorObject.getDoors() != null) {
            for (Door door : floorObject.getDoors()) {
                DoorModel doorModel = mapDoorToDoorModel(door);
                doorModels.add(doorModel);
            }
        }

        if (floorObject.getExits() != null) {
            for (Door door : floorObject.getExits()) {
                DoorModel doorModel = mapDoorToDoorModel(door);
                doorModels.add(doorModel);
            }
        }
        return doorModels;
    }

    /**
     * A null doors or exits list is replaced by an empty list so that zip still emits once. The
     * exits are appended to the doors list in place, keeping doors before exits.
     */
    public static Observable<FloorModel> doorsMapperObservable(FloorObject floorObject) {

        Observable<List<DoorModel>> observable1 = floorObject.getDoors() != null ?
                Observable.from(floorObject.getDoors()).map(FloorGLMapper::mapDoorToDoorModel).toList() : Observable.just(new ArrayList<DoorModel>());

        Observable<List<DoorModel>> observable2 = floorObject.getExits() != null ?
                Observable.from(floorObject.getExits()).map(FloorGLMapper::mapDoorToDoorModel).toList() : Observable.just(new ArrayList<DoorModel>());

        return Observable.zip(observable1, observable2, (doorModels, doorModels2) -> {
            doorModels.addAll(doorModels2);
            return doorModels;
        }).map(doorModels -> {
            FloorModel floorModel = new FloorModel();
            floorModel.setDoors(doorModels);

            Log.e("TAG", "doorsMapperObservable: " + "-------> " + 2);

            floorModel.setEmittedType(FloorModel.EmittedType.Doors);
            return floorModel;
        });

    }

    /**
     * Floor doors and exits keep their own width, while facility entries use the computed
     * pxDoorWidth.
     */
    @NonNull
    private static DoorModel mapDoorToDoorModel(Door door) {
        DoorModel doorModel = new DoorModel();
        doorModel.setWidth(door.getWidth());
        doorModel.setCategory("door");
        ArrayList<NodeModel> vertex = new ArrayList<>();
        vertex.add(new NodeModel(door.getPx(), door.getPy()));
        doorModel.setVertex(vertex);
        return doorModel;
    }

    @NonNull
    private static ProductModel mapProductModel(ProductObject productObject, int facilityId) {
        ProductModel productModel = new ProductModel();
        int productId = getProductId(productObject);
        productModel.setUri(productObject.getImage_url());
        productModel.setProductId(productId);
        productModel.setName(productObject.getName());
        productModel.setFacilityId(facilityId);
        NodeModel pointProduct = new NodeModel();
        pointProduct.setX(productObject.getPx());
        pointProduct.setY(productObject.getPy());
        productModel.setPoint(pointProduct);
        return productModel;
    }

    /**
     * The id is the String hash of the product id, px and py written one after another. The same
     * product placed at two positions therefore gets two ids, and the result can be negative.
     * Starting the expression with a String literal makes every + a string concatenation rather
     * than numeric addition.
     */
    public static int getProductId(ProductObject productObject) {
        return (""+productObject.getId()+productObject.getPx()+productObject.getPy()).hashCode();
    }

    /**
     * For each perimeter with more than one wall, compares the first wall's start node with the
     * last wall's end node. Every wall is assumed to have at least two nodes, since node 1 is
     * read. Example: walls (0,0)-(10,0) and (10,0)-(10,10) get an extra wall (10,10)-(0,0). A
     * perimeter with a single wall is left as it is.
     */
    private static List<com.dravenor.net.model.Perimeter> mapFloorPerimeter(List<List<WallModel>> perimeters) {
        List<Perimeter> perimetersGL = new ArrayList<>();
        if (perimeters != null) {
            for (List<WallModel> perimeter : perimeters) {
                Perimeter perimeterGL = new Perimeter(mappingWalls(perimeter));

                if (perimeterGL.wallModels.size() > 1) {
                    com.dravenor.net.model.WallModel lastWall = perimeterGL.wallModels.get(perimeterGL.wallModels.size() - 1);
                    com.dravenor.net.model.WallModel firstWall = perimeterGL.wallModels.get(0);
                    // close the perimeter with an extra wall when the last wall doesn't end where the first one starts
                    if (!firstWall.getNodeModels().get(0).equals(lastWall.getNodeModels().get(1))) {
                        // The copy constructor gives the closing wall the first wall's other
                        // properties. Only its nodes are replaced, with new node copies, so the
                        // original walls share no node objects with it.
                        com.dravenor.net.model.WallModel newWallObject = new com.dravenor.net.model.WallModel(perimeterGL.wallModels.get(0));
                        List<com.dravenor.net.model.NodeModel> nodeModels = new ArrayList<NodeModel>(2);
                        nodeModels.add(new NodeModel(lastWall.getNodeModels().get(1)));
                        nodeModels.add(new NodeModel(firstWall.getNodeModels().get(0)));
                        newWallObject.setNodeModels(nodeModels);
                        perimeterGL.wallModels.add(newWallObject);
                    }
                }
                perimetersGL.add(perimeterGL);
            }
        }
        return perimetersGL;
    }

    /**
     * The stream form of mapFloorPerimeter, with the same closing wall. Each perimeter's walls are
     * converted by wallMapperObservable, which emits one list per perimeter, and a null perimeter
     * list yields a single empty list.
     */
    public static Observable<List<com.dravenor.net.model.Perimeter>> floorPerimeterMapper(List<List<WallModel>> perimeters) {
        return perimeters != null ?
                Observable.from(perimeters).flatMap(FloorGLMapper::wallMapperObservable).map( wallModels -> {
                            Perimeter perimeterGL = new Perimeter(wallModels);

                            if (perimeterGL.wallModels.size() > 1) {


                                Log.e("TAG", "floorPerimeterMapper: " + perimeterGL.wallModels.size());
                                com.dravenor.net.model.WallModel lastWall = perimeterGL.wallModels.get(perimeterGL.wallModels.size() - 1);
                                com.dravenor.net.model.WallModel firstWall = perimeterGL.wallModels.get(0);
                                // close the perimeter with an extra wall when the last wall doesn't end where the first one starts
                                if (!firstWall.getNodeModels().get(0).equals(lastWall.getNodeModels().get(1))) {
                                    com.dravenor.net.model.WallModel newWallObject = new com.dravenor.net.model.WallModel(perimeterGL.wallModels.get(0));
                                    List<com.dravenor.net.model.NodeModel> nodeModels = new ArrayList<NodeModel>(2);
                                    nodeModels.add(new NodeModel(lastWall.getNodeModels().get(1)));
                                    nodeModels.add(new NodeModel(firstWall.getNodeModels().get(0)));
                                    newWallObject.setNodeModels(nodeModels);
                                    perimeterGL.wallModels.add(newWallObject);
                                }
                            }
                            return perimeterGL;
                        }
                ).toList(): Observable.just(new ArrayList<>());
    }

    /**
     * Each wall is copied with its depth and type and fresh NodeModels holding only x and y. The
     * inner toList finishes the node list before the wall is emitted, and a null wall list yields
     * a single empty list.
     */
    public static Observable<List<com.dravenor.net.model.WallModel>> wallMapperObservable(List<WallModel> walls){

        return walls != null ? Observable.from(walls).flatMap( wallModel -> {
            com.dravenor.net.model.WallModel wallModelGL = new com.dravenor.net.model.WallModel();

            wallModelGL.depth = wallModel.getDepth();
            wallModelGL.type = wallModel.getType();
            wallModelGL.nodeModels = new ArrayList<>();

            return Observable.from(wallModel.getNodeModels())
                    .map(emitter -> {

                        NodeModel model = new NodeModel();
                        model.x = emitter.x;
                        model.y = emitter.y;

                        return model;
                    }).toList().map( nodeModels -> {
                        wallModelGL.setNodeModels(nodeModels);
                        return wallModelGL;
                    });
        }).toList() : Observable.just(new ArrayList<>());
    }


    /**
     * The synchronous form of wallMapperObservable: it produces the same copies without streams,
     * and null input yields an empty list.
     */
    public static List<com.dravenor.net.model.WallModel> mappingWalls(List<WallModel> walls) {
        List<com.dravenor.net.model.WallModel> wallModels = new ArrayList<>();
        if (walls != null) {
            for (WallModel wallModel : walls) {
                com.dravenor.net.model.WallModel wallModelGL = new com.dravenor.net.model.WallModel();
                wallModelGL.depth = wallModel.getDepth();
                wallModelGL.type = wallModel.getType();
                wallModelGL.nodeModels = new ArrayList<>();
                for (com.dravenor.net.model.NodeModel nodeModel : wallModel.getNodeModels()) {
                    NodeModel model = new NodeModel();
                    model.x = nodeModel.x;
                    model.y = nodeModel.y;
                    wallModelGL.nodeModels.add(model);
                }
                wallModels.add(wallModelGL);
            }
        }
        return wallModels;
    }



    /**
     * Sets the static values shared with the area and facility streams. It is called at the start
     * of every mapDataToModel, so they always reflect the most recently mapped floor.
     */
    private static void initFloorFields(FloorObject floorObject){
        scaleMmToPx = (floorObject.getPxWidth()*1.f)/(floorObject.getMmWidth()*1.f);
        pxWallHeight = floorObject.getWallHaight();

        pxDoorWidth = mmDoorWidth *scaleMmToPx;
    }
}
