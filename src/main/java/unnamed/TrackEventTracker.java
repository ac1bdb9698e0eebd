/*
 * Fires track events as the race distance grows. load reads a grid of event codes indexed by lane
 * and tile, and each tile covers 10 distance units. triggerEvents turns the codes near the current
 * distance into spawner calls, and a static visited grid makes each tile fire once. advance moves
 * the distance forward; past a limit it jumps back and clears visited so that stretch of track
 * fires again. Construct the tracker before load, since the constructor allocates visited, and
 * call load before triggerEvents.
 */
package unnamed;

import com.renderedideas.game.DataFiles;

final class TrackEventTracker {

    private float distance;
    private float elapsed;
    private byte[][] tiles;

    /**
     * Static, so it is shared by all instances and replaced by each new instance's constructor;
     * both load and advance clear it.
     */
    private static boolean[][] visited;

    /**
     * Clearing visited lets every tile of the new grid fire again. Always returns true.
     */
    final boolean load(String path) {
        this.tiles = DataFiles.readTileGrid(path, 250 * 4, 4);
        for (int lane = 0; lane < 4; ++lane) {
            for (int tile = 0; tile < 250 * 4; ++tile) {
                visited[lane][tile] = false;
            }
        }
        this.elapsed = 0.0f;
        this.distance = 0.0f;
        return true;
    }
    
    final void advance(float delta) {
        this.distance += delta;
        // Example: at 9985 a delta of 10 gives 9995, which resets to 4200. Because distance stays
        // below 9990, the tile index in triggerEvents is at most 998 and the tile after it at most
        // 999, inside the 1000-tile arrays.
        if (this.distance >= 9990f) {
            this.distance = 4200f;
            for (int i = 0; i < 4; ++i) {
                for (int j = 0; j < 250 * 4; ++j) {
                    visited[i][j] = false;
                }
            }
        }
    }

    final void triggerEvents() {
        // yi runs from begin to begin plus 10 in steps of 10, so each lane checks at most two
        // tiles. For distance 1234 it checks tile 123, then tile 124.
        int begin = (int)this.distance;
        int end = (int)this.distance + 10;
        int row = 0;
        // i is the 1-based lane passed to the spawner; row is the matching 0-based index into the
        // grids.
        for (int i = 1; i <= 4; ++i) {
            int tile = (int)this.distance / 10;
            int yi = begin;
            while (yi <= end) {
                // tile moves on only when the current tile was unvisited. If the tile has already
                // fired, the second pass checks that same tile again and leaves the next one for a
                // later call.
                if (!visited[row][tile]) {
                    // Codes 1 to 14 and 18 spawn an event id. Codes 15 to 17 spawn coins of id 222
                    // in groups of 5, 10 or 15. Any other code, such as 0, spawns nothing and is
                    // not marked visited.
                    if (this.tiles[row][tile] == 1) {
                        visited[row][tile] = true;
                        EffectSpawner.spawnEvent(i, 201);
                    } else if (this.tiles[row][tile] == 2) {
                        visited[row][tile] = true;
                        EffectSpawner.spawnEvent(i, 202);
                    } else if (this.tiles[row][tile] == 3) {
                        visited[row][tile] = true;
                        EffectSpawner.spawnEvent(i, 203);
                    } else if (this.tiles[row][tile] == 4) {
                        visited[row][tile] = true;
                        // Code 4 always uses lane 3, whatever lane the tile is in.
                        EffectSpawner.spawnEvent(3, 204);
                    } else if (this.tiles[row][tile] == 5) {
                        visited[row][tile] = true;
                        EffectSpawner.spawnEvent(i, 205);
                    } else if (this.tiles[row][tile] == 6) {
                        visited[row][tile] = true;
                        EffectSpawner.spawnEvent(i, 206);
                    } else if (this.tiles[row][tile] == 7) {
                        visited[row][tile] = true;
                        EffectSpawner.spawnEvent(i, 207);
                    } else if (this.tiles[row][tile] == 8) {
                        visited[row][tile] = true;
                        EffectSpawner.spawnEvent(i, 208);
                    } else if (this.tiles[row][tile] == 9) {
                        visited[row][tile] = true;
                        EffectSpawner.spawnEvent(i, 209);
                    } else if (this.tiles[row][tile] == 10) {
                        visited[row][tile] = true;
                        EffectSpawner.spawnEvent(i, 210);
                    } else if (this.tiles[row][tile] == 11) {
                        visited[row][tile] = true;
                        EffectSpawner.spawnEvent(i, 211);
                    } else if (this.tiles[row][tile] == 12) {
                        visited[row][tile] = true;
                        EffectSpawner.spawnEvent(i, 217);
                    } else if (this.tiles[row][tile] == 13) {
                        visited[row][tile] = true;
                        EffectSpawner.spawnEvent(i, 218);
                    } else if (this.tiles[row][tile] == 14) {
                        visited[row][tile] = true;
                        EffectSpawner.spawnEvent(i, 221);
                    } else if (this.tiles[row][tile] == 15) {
                        visited[row][tile] = true;
                        EffectSpawner.spawnCoins(i, 222, 5);
                    } else if (this.tiles[row][tile] == 16) {
                        visited[row][tile] = true;
                        EffectSpawner.spawnCoins(i, 222, 10);
                    } else if (this.tiles[row][tile] == 17) {
                        visited[row][tile] = true;
                        EffectSpawner.spawnCoins(i, 222, 15);
                    } else if (this.tiles[row][tile] == 18) {
                        visited[row][tile] = true;
                        EffectSpawner.spawnEvent(i, 223);
                    }
                    ++tile;
                }
                yi += 10;
            }
            ++row;
        }
    }

    TrackEventTracker() {
        super();
        visited = new boolean[4][250 * 4];
    }
}
