/** Stand-in for DragonBC: the katana model, drawn by part name; "K" is the whole katana. */
package JinRyuu.DragonBC.common.Items;

import net.minecraft.client.model.ModelBase;
import net.minecraft.client.model.ModelRenderer;

public class ItemKatanaModel extends ModelBase {
    private final ModelRenderer katana = new ModelRenderer(this, 0, 0);

    public ItemKatanaModel() {
        katana.func_78789_a(-0.5F, -16.0F, -0.5F, 1, 32, 1);
    }

    public void render(String part) {
        if ("K".equals(part)) katana.func_78785_a(0.0625F);
    }
}
