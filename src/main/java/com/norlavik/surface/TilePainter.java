/*
 * Draws a floor's map tiles onto the surface as an overlay. paint takes the visible tile grid from
 * the SurfaceState, cancels requests for tiles that have left the view, and draws each tile from a
 * bitmap cache. When a tile is missing, paint asks the TileRequester for it and meanwhile draws
 * the matching part of a cached coarser tile. Downloaded bitmaps arrive through tileFinished,
 * which files them into one of two LRU caches and asks the surface to repaint. After initialize
 * registers the listener, each floor change requests the whole grid of the resolution that fits
 * Double.MAX_VALUE.
 */
package com.norlavik.surface;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v4.util.LruCache;

import com.norlavik.library.IndoorsException;
import com.norlavik.library.IndoorsFactory;
import com.norlavik.library.TileRequester;
import com.norlavik.library.model.TileKey;
import com.norlavik.library.model.Tiles;
import com.norlavik.surface.library.IndoorsSurface;
import com.norlavik.surface.library.IndoorsSurfaceOverlay;
import com.norlavik.surface.library.SurfacePainterConfiguration;
import com.norlavik.surface.library.SurfaceState;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TilePainter implements TileRequester.TileRequestCallback, IndoorsSurfaceOverlay, SurfaceState.FloorChangeListener {
	private static final Logger logger = LoggerFactory.getLogger(new Object() {
	}.getClass().getEnclosingClass());
	private final IndoorsSurface surface;
	private SurfaceState surfaceState;

	private final Paint backgroundPaint;
	@Deprecated
	private final Paint debugTextPaint = new Paint();

	private LruCache<TileKey, Bitmap> tileCache;
	private LruCache<TileKey, Bitmap> largeTileCache = new TileBitmapCache();
	/**
	 * The last state painted with a floor. tileFinished needs it to choose a cache; a bitmap that
	 * arrives while it is null is not cached.
	 */
	private SurfaceState currentState = null;
	private TileRequester tileRequester;
	/**
	 * The grid drawn by the previous paint, compared with the new grid to find the tiles to
	 * cancel.
	 */
	private TileKey visibleTiles[][];

	/**
	 * Initialize a new {@linkplain TilePainter} object.
	 * 
	 * @param surface
	 *            the {@linkplain IndoorsSurface} parent surface
	 * @param surfaceState
	 *            the {@linkplain SurfaceState}
	 */
	public TilePainter(IndoorsSurface surface, SurfaceState surfaceState) {
		super();
		this.surface = surface;
		this.surfaceState = surfaceState;
		this.backgroundPaint = new Paint();
		this.tileCache = new TileBitmapCache();
	}

	/**
	 * Set up this {@linkplain TilePainter} with the provided
	 * {@link SurfacePainterConfiguration}.
	 * 
	 * @param configuration
	 *            the configuration for this surface painter
	 */
	@Override
	public void initialize(SurfacePainterConfiguration configuration) {
		configuration.getNoTilePaintConfiguration().applyTo(backgroundPaint);
		configuration.getDebugTextPaintConfiguration().applyTo(debugTextPaint);
		surfaceState.registerFloorChangeListener(this);
	}

	@Override
	public void floorChanged(SurfaceState surfaceState) {
		requestTiles(surfaceState);
	}

	/**
	 * Created on first use from IndoorsFactory; paint and requestTiles call this before any
	 * request.
	 */
	private void ensureTileRequester() {
		if (tileRequester == null) {
			tileRequester = IndoorsFactory.getInstance().getTileRequester(this);
		}
	}

	private void requestTiles(SurfaceState surfaceState) {
		// A map with exactly one tile set gets no up-front requests. In the loops i runs over
		// columns and j over rows, and TileKey takes the row before the column, hence (j, i).
		if (surfaceState.currentFloor.getDefaultMap().getTiles().size() != 1) {
			synchronized (surfaceState) {
				Tiles tiles = surfaceState.currentFloor.getDefaultMap().getFittingResolution(Double.MAX_VALUE);
				for (int i = 0; i < tiles.getCountHorizontalTiles(); i++) {
					for (int j = 0; j < tiles.getCountVerticalTiles(); j++) {
						ensureTileRequester();
						tileRequester.requestTile(new TileKey(surfaceState.building, surfaceState.currentFloor, tiles,
								j, i));

					}
				}
			}
		}
	}

	@Override
	public void paint(Canvas canvas, SurfaceState state) {
		canvas.drawRect(0, 0, state.surfaceWidth, state.surfaceHeight, backgroundPaint);
		// just draw the background for undefined floors
		if (state.currentFloor != null) {
			currentState = state;
			ensureTileRequester();
			// A null grid leaves only the background drawn and keeps the previous grid for the
			// next comparison.
			TileKey[][] visibleTiles = state.getVisibleTiles(1);
			if (visibleTiles == null) {
				return;
			}

			// cancel tiles that are no longer visible
			if (this.visibleTiles != null) {
				// for all our previously visible tiles:
				for (int i = 0; i < this.visibleTiles.length; i++) {
					// The search is quadratic in grid size: each old key is compared by equals
					// with every new key.
					for (int j = 0; j < this.visibleTiles[i].length; j++) {
						boolean foundTile = false;
						// search the current grid for the old tile
						find: for (int m = 0; m < visibleTiles.length; m++) {
							for (int n = 0; n < visibleTiles[m].length; n++) {
								if (visibleTiles[m][n].equals(this.visibleTiles[i][j])) {
									foundTile = true;
									break find;
								}
							}
						}
						if (!foundTile) { // if no tile was found, it's no
											// longer visible
							tileRequester.cancelTile(this.visibleTiles[i][j]);
						}
					}
				}
			}
			canvas.save();
			// Tiles sit in 256-pixel cells relative to the map origin, and this scale around that
			// origin applies the zoom to all of them at once.
			canvas.scale(state.mapZoomFactor, state.mapZoomFactor, state.getMapX(), state.getMapY());
			for (int i = 0; i < visibleTiles.length; i++) {
				for (int j = 0; j < visibleTiles[i].length; j++) {
					int divider = 2;
					int maxTileSize = state.currentFloor.getDefaultMap().getMaxTileSize();
					TileKey tileKey = visibleTiles[i][j];
					Bitmap tile = tileCache.get(tileKey);
					boolean useSubTile = false;
					if (tile == null) {// couldn't find cached tile
						// Keys already held in largeTileCache are not requested again.
						if (largeTileCache.get(tileKey) == null) {
							tileRequester.requestTile(tileKey); // request
																// tile from
																// server
						}
						/*
						 * Look for a cached tile of a coarser resolution,
						 * doubling the tile size each step, and draw the
						 * matching part of it
						 */
						int tileSize = tileKey.getTileSize() * 2;
						divider = 2;
						// Example: a key of tile size 64 at row 5, column 3 first tries size 128
						// with divider 2, which is parent row 2, column 1, and later uses part row
						// 5 % 2 = 1, column 3 % 2 = 1 of it. The next step is size 256 with
						// divider 4.
						while (tileSize <= maxTileSize) {
							Tiles resolution = state.currentFloor.getDefaultMap().getFittingResolution(
									tileSize * state.currentFloor.getDefaultMap().getMmPerPixelBase());
							TileKey potentialLargeKey = new TileKey(state.building, state.currentFloor, resolution,
									tileKey.getRow() / divider, tileKey.getCol() / divider);
							tile = tileCache.get(potentialLargeKey);
							if (tile != null) {
								useSubTile = true;
								break;
							}
							divider *= 2;
							tileSize *= 2;
						}
						// Last resort: the largeTileCache tile of the Double.MAX_VALUE resolution
						// that covers this key. Here divider is the ratio of the two tile sizes,
						// and the sub-rectangle is skipped only when the key already has the max
						// tile size.
						if (tile == null) {
							// we don't need to use the subtile rect if we're viewing the maximum
							// resolution which is the base tile size
							useSubTile = tileKey.getTileSize() != maxTileSize;
							Tiles resolution = state.currentFloor.getDefaultMap().getFittingResolution(
									Double.MAX_VALUE);
							divider = resolution.getTileSize() / tileKey.getTileSize();
							TileKey potentialLargeKey = new TileKey(state.building, state.currentFloor, resolution,
									tileKey.getRow() / divider, tileKey.getCol() / divider);
							tile = largeTileCache.get(potentialLargeKey);
						}
					}
					if (tile != null) {
						if (useSubTile) {
							// Copies the divider-sized part of the coarser bitmap into this tile's
							// cell, which stretches that part to fill the cell.
							canvas.drawBitmap(tile, getSubTileRect(tile, tileKey.getRow() % divider,
									tileKey.getCol() % divider, divider), getTileRect(state, tileKey), null);
						} else {
							// A tile of the key's own resolution is drawn unscaled at its cell's
							// top-left corner.
							canvas.drawBitmap(tile, tileKey.getCol() * 256 + state.getMapX(),
									tileKey.getRow() * 256 + state.getMapY(), null);
						}
					} else {
						logger.debug("did not load tile at row {}, col {}", i, j);
					}
				}
			}
			canvas.restore();

			/*
			 * Save current grid to be able to detect which tiles are no longer
			 * visible
			 */
			this.visibleTiles = visibleTiles;
		}
	}

	/**
	 * Each tile covers a 256-pixel square, so one part is 256 / divider wide. For example, divider
	 * 2 at row 1, column 1 gives (128, 128, 256, 256); if the bitmap is only 200 wide, the width
	 * is clipped to 72.
	 */
	private final Rect getSubTileRect(Bitmap b, int row, int col, int divider) {
		int subWidth = 256 / divider;
		int subHeight = 256 / divider;
		int subX = col * subWidth;
		int subY = row * subHeight;

		// scale sub tile rect if needed
		if (subX + subWidth > b.getWidth())
			subWidth = b.getWidth() - subX;
		if (subY + subHeight > b.getHeight())
			subHeight = b.getHeight() - subY;
		return new Rect(subX, subY, subX + subWidth, subY + subHeight);
	}

	/**
	 * The destination cell is 256 pixels square except at the map's right and bottom edges, where
	 * it shrinks to what is left. For example, a map 600 pixels wide gives column 2 a width of 600
	 * - 512 = 88.
	 */
	private final Rect getTileRect(SurfaceState state, TileKey tileKey) {
		int left = (int) (tileKey.getCol() * 256 + state.getMapX());
		int top = (int) (tileKey.getRow() * 256 + state.getMapY());
		int right = left
				+ Math.min(256,
						state.currentTiles.getSumPixWidth() - tileKey.getCol() * 256);
		int bottom = top
				+ Math.min(256,
						state.currentTiles.getSumPixHeight() - tileKey.getRow() * 256);
		return new Rect(left, top, right, bottom);
	}

	@Override
	public void onError(IndoorsException e) {
		logger.error("could not load tile {}", e);
	}

	@Override
	public void tileFinished(TileKey tileKey, Bitmap tile) {
		// Max-size tiles go to largeTileCache only when the map has more than one tile set; every
		// other tile goes to tileCache, which paint checks first. The repaint below happens even
		// when the bitmap was not cached.
		if (currentState != null && currentState.currentFloor != null) {
			if (tileKey.getTileSize() == currentState.currentFloor.getDefaultMap().getMaxTileSize()
					&& currentState.currentFloor.getDefaultMap().getTiles().size() != 1) {
				largeTileCache.put(tileKey, tile);
			} else {
				tileCache.put(tileKey, tile);
			}
		}
		// TODO only repaint if needed?
		surface.updatePainter();
	}

	@Override
	public void destroy() {
		surfaceState.removeFloorChangeListener(this);
		tileCache.evictAll();
	}

}
