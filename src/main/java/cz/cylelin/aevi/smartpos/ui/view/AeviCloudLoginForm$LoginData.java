/*
 * Holds a cloud login choice with the entered user name and password. All three are fixed at
 * construction and returned unchanged, null included.
 */
package cz.cylelin.aevi.smartpos.ui.view;

import cz.cylelin.aevi.smartpos.pos.cloud.model.CloudLogin;

public class AeviCloudLoginForm$LoginData {
		private final CloudLogin cloudLogin;
		private final String userName;
		private final String password;

		public AeviCloudLoginForm$LoginData(CloudLogin cloudLogin, String userName, String password) {
			this.cloudLogin = cloudLogin;
			this.userName = userName;
			this.password = password;
		}

		public CloudLogin getCloudLogin() {
			return cloudLogin;
		}

		public String getUserName() {
			return userName;
		}

		public String getPassword() {
			return password;
		}
	}
