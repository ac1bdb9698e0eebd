/*
 * A Car3Model built from the given textures and the model path /models/bike.
 */
package unnamed;

public final class BikeModel extends Car3Model
{
    public BikeModel(String aTextures[])
    {
        super(aTextures, "/models/bike");
    }
}
