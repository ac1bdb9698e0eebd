package unnamed;

import com.renderedideas.game.DataFiles;

final class TrackEventTracker {

    private float distance;
    private float elapsed;
    private byte[][] tiles;

    private static boolean[][] visited;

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
        int begin = (int)this.distance;
        int end = (int)this.distance + 10;
        int count = 0;
        for (int i = 1; i <= 4; ++i) {
            int d = (int)this.distance / 10;
            int yi = begin;
            while (yi <= end) {
                if (!visited[count][d]) {
                    if (this.tiles[count][d] == 1) {
                        visited[count][d] = true;
                        EffectSpawner.spawnEvent(i, 201);
                    } else if (this.tiles[count][d] == 2) {
                        visited[count][d] = true;
                        EffectSpawner.spawnEvent(i, 202);
                    } else if (this.tiles[count][d] == 3) {
                        visited[count][d] = true;
                        EffectSpawner.spawnEvent(i, 203);
                    } else if (this.tiles[count][d] == 4) {
                        visited[count][d] = true;
                        EffectSpawner.spawnEvent(3, 204);
                    } else if (this.tiles[count][d] == 5) {
                        visited[count][d] = true;
                        EffectSpawner.spawnEvent(i, 205);
                    } else if (this.tiles[count][d] == 6) {
                        visited[count][d] = true;
                        EffectSpawner.spawnEvent(i, 206);
                    } else if (this.tiles[count][d] == 7) {
                        visited[count][d] = true;
                        EffectSpawner.spawnEvent(i, 207);
                    } else if (this.tiles[count][d] == 8) {
                        visited[count][d] = true;
                        EffectSpawner.spawnEvent(i, 208);
                    } else if (this.tiles[count][d] == 9) {
                        visited[count][d] = true;
                        EffectSpawner.spawnEvent(i, 209);
                    } else if (this.tiles[count][d] == 10) {
                        visited[count][d] = true;
                        EffectSpawner.spawnEvent(i, 210);
                    } else if (this.tiles[count][d] == 11) {
                        visited[count][d] = true;
                        EffectSpawner.spawnEvent(i, 211);
                    } else if (this.tiles[count][d] == 12) {
                        visited[count][d] = true;
                        EffectSpawner.spawnEvent(i, 217);
                    } else if (this.tiles[count][d] == 13) {
                        visited[count][d] = true;
                        EffectSpawner.spawnEvent(i, 218);
                    } else if (this.tiles[count][d] == 14) {
                        visited[count][d] = true;
                        EffectSpawner.spawnEvent(i, 221);
                    } else if (this.tiles[count][d] == 15) {
                        visited[count][d] = true;
                        EffectSpawner.spawnSparks(i, 222, 5);
                    } else if (this.tiles[count][d] == 16) {
                        visited[count][d] = true;
                        EffectSpawner.spawnSparks(i, 222, 10);
                    } else if (this.tiles[count][d] == 17) {
                        visited[count][d] = true;
                        EffectSpawner.spawnSparks(i, 222, 15);
                    } else if (this.tiles[count][d] == 18) {
                        visited[count][d] = true;
                        EffectSpawner.spawnEvent(i, 223);
                    }
                    ++d;
                }
                yi += 10;
            }
            ++count;
        }
    }

    TrackEventTracker() {
        super();
        visited = new boolean[4][250 * 4];
    }
}
