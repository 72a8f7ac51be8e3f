/*
 * Cloud response whose item class is CloudLogin; its constructor takes no argument and passes 1 to
 * the AeviCloudResponse constructor, adding no items.
 */
package cz.cylelin.aevi.smartpos.pos.cloud.synchro.response;

import cz.cylelin.aevi.smartpos.pos.cloud.ModelItem;
import cz.cylelin.aevi.smartpos.pos.cloud.model.CloudLogin;
import cz.cylelin.aevi.smartpos.pos.cloud.synchro.AeviCloudResponse;

public class LoginResponse extends AeviCloudResponse {

    public LoginResponse() {
        super(1);
    }

    @Override
    public Class<? extends ModelItem> getItemClass() {
        return CloudLogin.class;
    }
}
