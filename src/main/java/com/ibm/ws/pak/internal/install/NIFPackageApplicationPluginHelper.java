/*
 * Converts component action events from the shared multicaster into package-application progress
 * events that carry a percentage, file counts and component details. Each instance subscribes its
 * own observer when it is constructed. Events are forwarded only while the publishing flag is on,
 * and each published event also carries the backup-package flag.
 */
package com.ibm.ws.pak.internal.install;

import com.ibm.ws.pak.internal.PakCoreMessages;
import com.ibm.ws.pak.internal.utils.events.ComponentActionEvent;
import com.ibm.ws.pak.internal.utils.events.NIFEvent;
import com.ibm.ws.pak.internal.utils.events.NIFEventMulticaster;
import com.ibm.ws.pak.internal.utils.events.NIFEventObserver;
import com.ibm.ws.pak.internal.utils.events.NIFPackageApplicationPluginEvent;
import com.ibm.ws.pak.internal.utils.logging.Logr;

public class NIFPackageApplicationPluginHelper {
	
	/**
	 * NIFPackageApplicationPluginHelper
	 */
	public NIFPackageApplicationPluginHelper( boolean fPublishEvents, boolean fIsABackupPackage) {
		m_fPublishEvents = fPublishEvents;
		m_fIsABackupPackage = fIsABackupPackage;
	}

	/**
	 * The Helper should start trapping events and publish the events
	 * to its listeners.
	 */
	public void startTrappingAndPublishingInstallEvents() {
		m_fPublishEvents = true;
	}
	
	/**
	 * The Helper should stop trapping events and publishing the events
	 * to its listeners. 
	 */
	public void stopTrappingAndPublishingInstallEvents() {
		m_fPublishEvents = false;
	}
	
	public void setBackupPackageFlag( boolean fIsABackupPackage ) {
		Logr.methodEntry( className, "setBackupPackageFlag" );
		m_fIsABackupPackage = fIsABackupPackage;
		Logr.methodExit( className, "setBackupPackageFlag" );
	}
	
	/**
	 * With a file event, the percentage is (fileNumber+1)/(totalFiles*totalComponents) +
	 * currentComponent/totalComponents, times 100. For example, component 1 of 4 with file 4 of 10
	 * gives 5/40 + 1/4 = 0.375, which becomes 37. Without a file event, it is
	 * (currentComponent+1)/totalComponents*100, so component 1 of 4 gives 50, and the file numbers
	 * are reported as 0.
	 */
	private void sendUpdateEventForComponentActions( final ComponentActionEvent cae ) {
		if( !( m_fPublishEvents ) ) {
			return ;
		}
			double dTotalPercentComplete = 0;
			int nFileNumber = 0;
			int nTotalFiles = 0;
			if( cae.getComponentActionFileEvent() != null ) {
				double dCurrentFilePercentComplete = 
					( (double)(cae.getComponentActionFileEvent().getFileNumber() + 1 ) ) / ( cae.getComponentActionFileEvent().getTotalFiles() * cae.getTotalComponents() ); 
				double dCurrentComponentPercentComplete = ( (double) cae.getCurrentComponentNumber() ) / cae.getTotalComponents();
				dTotalPercentComplete = ( dCurrentFilePercentComplete + dCurrentComponentPercentComplete ) * N_HUNDRED; 
				nFileNumber = cae.getComponentActionFileEvent().getFileNumber();
				nTotalFiles = cae.getComponentActionFileEvent().getTotalFiles();
			} else {
				dTotalPercentComplete = ( ( double )( cae.getCurrentComponentNumber() + 1 ) ) / cae.getTotalComponents() * N_HUNDRED;
				nFileNumber = 0;
				nTotalFiles = 0;
			}
			int nTotalPercentComplete = ( int ) dTotalPercentComplete;
			String sStatusMessage = null;
			// The backup progress text is chosen when the component is being backed up, and the
			// updating text otherwise.
			if (!( cae.isComponentBeingBackedUp() ) ) {
				sStatusMessage = PakCoreMessages.bind( PakCoreMessages.PAK_CORE_S_UPDATING_PROGRESS_MESSAGE_TEXT, cae.getComponentName() );
			} else {
				sStatusMessage = PakCoreMessages.bind( PakCoreMessages.PAK_CORE_S_BACKUP_MODE_PROGRESS_MESSAGE_TEXT, cae.getComponentName() );
			}
			NIFEventMulticaster.instance().publishEvent( new NIFPackageApplicationPluginEvent( sStatusMessage, nTotalPercentComplete, nFileNumber, nTotalFiles, cae.getCurrentComponentNumber(), cae.getComponentName(), cae.isComponentBeingBackedUp(), cae.getTotalComponents(), m_fIsABackupPackage ) );
	}
	
	public NIFEventObserver getComponentActionObserver() {
		return nifeoOurComponentActionObserver;
	}
	
	private boolean m_fPublishEvents = false;
	private boolean m_fIsABackupPackage = false;
	
	/**
	 * Field initializers run before the constructor body, so every new helper subscribes this
	 * observer to the multicaster with the value 2. The cast in eventOccured assumes that each
	 * event delivered on that subscription is a ComponentActionEvent.
	 */
	private final NIFEventObserver nifeoOurComponentActionObserver = new NIFEventObserver() {
		{
			// subscribe to component action events
			NIFEventMulticaster.instance().subscribe( this, 2 );
		}
		public void eventOccured( NIFEvent nife ) {
			sendUpdateEventForComponentActions( ( ComponentActionEvent )nife );
		}
	};
	
	private static final int N_HUNDRED = 100;
	private final String className = "NIFPackageApplicationPluginHelper"; 

}
