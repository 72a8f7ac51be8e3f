/*
 * Decides every server handshake for CommunicationThread, which builds it with the environment's
 * CA certificate and installs it as the TLS context's only trust manager. checkServerTrusted walks
 * the chain from index 0 and succeeds at the first certificate the CA key verifies. Until then
 * each certificate must name the next as issuer, the next must be a CA, and its key must verify
 * the signature. Client chains are always accepted.
 */
package cz.cylelin.smartpos.task;

import java.security.GeneralSecurityException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

/**
 * Accepts a server chain when it leads from the server certificate, each certificate signed by
 * the next one, to a certificate signed by the given CA certificate, and the certificates on
 * that path are currently valid.
 */
class PmgTrustManager implements X509TrustManager {
	final CommunicationThread owner;
	private final X509Certificate cert;

	public PmgTrustManager( CommunicationThread owner, X509Certificate cert ) {
		this.owner = owner;
		this.cert = cert;
	}

	@Override
	public void checkClientTrusted( X509Certificate[] chain, String authType ) {}

	@Override
	public void checkServerTrusted( X509Certificate[] chain, String authType ) throws CertificateException {
		if( chain == null || chain.length == 0 ) {
			throw new CertificateException( "Server certificate chain is empty" );
		}

		// Holds the CA check failure of the last certificate tried, reported when the walk ends
		// without a match.
		GeneralSecurityException lastException = null;
		for( int i = 0; i < chain.length; i++ ) {
			X509Certificate current = chain[i];
			// Throws if the certificate is expired or not yet valid, which ends the check before
			// its signature is tried.
			current.checkValidity();
			try {
				current.verify( this.cert.getPublicKey() );
				return;
			} catch( GeneralSecurityException e ) {
				lastException = e;
			}

			// The last certificate has no issuer in the chain, so it gets only the CA check above.
			if( i + 1 < chain.length ) {
				X509Certificate issuer = chain[i + 1];
				if( issuer.getBasicConstraints() < 0
						|| !issuer.getSubjectX500Principal().equals( current.getIssuerX500Principal() ) ) {
					throw new CertificateException( "Server certificate chain is broken at position " + i );
				}
				try {
					current.verify( issuer.getPublicKey() );
				} catch( GeneralSecurityException e ) {
					throw new CertificateException( e );
				}
			}
		}

		if( lastException != null) {
			throw new CertificateException( lastException );
		} else {
			throw new CertificateException( "Check server trusted failed with unknown reason" );
		}
	}

	@Override
	public X509Certificate[] getAcceptedIssuers() {
		return new X509Certificate[] { cert };
	}
}
