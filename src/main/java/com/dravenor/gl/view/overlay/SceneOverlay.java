package com.dravenor.gl.view.overlay;

import android.content.Context;

import com.dravenor.gl.utils.ObjectModelTransform;
import com.dravenor.gl.view.drawmodel.GLDrawFloorGroundWithLightObject;
import com.dravenor.gl.view.overlay.enums.OverlayType;
import com.dravenor.gl.view.overlay.model.RenderParameter;
import com.dravenor.net.model.FloorModel;
import com.dravenor.net.model.NodeModel;
import com.dravenor.net.model.Perimeter;
import com.dravenor.net.model.WallModel;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * The base plane of the scene: a lit rectangle with the repeating floor texture, under the floor
 * perimeters. It spans the bounding box of all perimeter nodes, or the whole floor when there are
 * none; the camera fits that box when the floor is ready.
 */
public class SceneOverlay extends BaseOverlay {

    /**
     * Model units covered by one repeat of the floor texture.
     */
    private static final float TEXTURE_TILE_SIZE = 0.1f;
    /**
     * The plane lies just below the floor grounds at z 0, so they draw over it.
     */
    private static final float SCENE_Z = -0.0001f;

    private final NodeModel leftTop;
    private final NodeModel rightBottom;
    private final GLDrawFloorGroundWithLightObject ground;

    public SceneOverlay(Context context, FloorModel floorModel) {
        float minX = Float.MAX_VALUE;
        float minY = Float.MAX_VALUE;
        float maxX = -Float.MAX_VALUE;
        float maxY = -Float.MAX_VALUE;
        if (floorModel.getPerimeters() != null) {
            for (Perimeter perimeter : floorModel.getPerimeters()) {
                for (WallModel wallModel : perimeter.wallModels) {
                    for (NodeModel nodeModel : wallModel.getNodeModels()) {
                        minX = Math.min(minX, nodeModel.x);
                        minY = Math.min(minY, nodeModel.y);
                        maxX = Math.max(maxX, nodeModel.x);
                        maxY = Math.max(maxY, nodeModel.y);
                    }
                }
            }
        }
        if (minX > maxX) {
            // No perimeter nodes: the whole floor, from pixel (0, 0) to (width, height).
            float[] topLeft = ObjectModelTransform.normalizePoint(0, 0, floorModel.getWidth(), floorModel.getHeight());
            float[] bottomRight = ObjectModelTransform.normalizePoint(floorModel.getWidth(), floorModel.getHeight(), floorModel.getWidth(), floorModel.getHeight());
            minX = topLeft[0];
            maxY = topLeft[1];
            maxX = bottomRight[0];
            minY = bottomRight[1];
        }
        leftTop = new NodeModel(minX, maxY);
        rightBottom = new NodeModel(maxX, minY);

        // Two triangles, counter-clockwise seen from above; position, normal (0, 0, 1) and
        // texture coordinate per vertex.
        float[][] corners = {{minX, minY}, {maxX, minY}, {maxX, maxY}, {minX, minY}, {maxX, maxY}, {minX, maxY}};
        float[] vertices = new float[corners.length * 8];
        int offset = 0;
        for (float[] corner : corners) {
            vertices[offset++] = corner[0];
            vertices[offset++] = corner[1];
            vertices[offset++] = SCENE_Z;
            vertices[offset++] = 0;
            vertices[offset++] = 0;
            vertices[offset++] = 1;
            vertices[offset++] = (corner[0] - minX) / TEXTURE_TILE_SIZE;
            vertices[offset++] = (maxY - corner[1]) / TEXTURE_TILE_SIZE;
        }
        FloatBuffer buffer = ByteBuffer.allocateDirect(vertices.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(vertices);
        ground = new GLDrawFloorGroundWithLightObject(context, corners.length, buffer);
    }

    public NodeModel getLeftTop() {
        return leftTop;
    }

    public NodeModel getRightBottom() {
        return rightBottom;
    }

    @Override
    public void draw(RenderParameter renderParameter) {
        if (isDraw) {
            ground.draw(renderParameter);
        }
    }

    @Override
    public OverlayType getOverlayType() {
        return OverlayType.Scene;
    }
}
