/*
 * Shows a chooser dialog that lists directories and files, so the user can pick a file to import
 * or, in export mode, also create a directory or a .zip file, and hands the chosen file's URI back
 * as the activity result. onCreate takes its start state from intent extras or from the saved
 * bundle, builds the adapter over the shared items list and opens the dialog. Every navigation
 * step changes currentDir and the traversedDirs stack, rebuilds items through refreshList and then
 * notifies the adapter. Picking a file or confirming a new one sets RESULT_OK, with the file URI
 * as data and an "is_new_file" extra, and finishes the activity.
 */
package cz.cylelin.aevi.smartpos.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cz.cylelin.aevi.smartpos.app.SmartPosApp;
import cz.cylelin.aevi.smartpos.util.StringUtils;
import cz.cylelin.aevi.smartpos.vf.cz.R;
import cz.cylelin.smartpos.util.LogUtils;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * {@link Activity} used to select existing files and directories or create new
 * directories or files in public storage.
 * 
 */
public class FileExplorer extends Activity {

	private static final String logTag = LogUtils.getTag( FileExplorer.class );

	/**
	 * Marker entry for the "up" row, built from a string resource through the app context when the
	 * class loads. The click handler compares it by identity, so only this instance counts as the
	 * up entry.
	 */
	static final File upDirectory = new File( "", SmartPosApp.getAppContext().getResources().getString( R.string.UP ) );

	/**
	 * Marker row shown alone when external storage is not mounted. The click handler matches it by
	 * identity and ignores the click.
	 */
	static final File sdCardUnavailable = new File( "", SmartPosApp.getAppContext().getResources().getString( R.string.sd_card_not_available ) );

	/**
	 * Comparator for displaying files and directories - in the list directories
	 * are at the top, files afterwards. Both directories and files are ordered
	 * in case-insensitive alphabetical order.
	 */
	private static final Comparator<File> FILE_COMPARATOR = new Comparator<File>() {
		@Override
		public int compare( File o1, File o2 )
		{
			// Example: a directory "b", a file "A.zip" and a directory "a" sort as a, b, A.zip.
			// Directories come first and names are compared in lower case.
			if ( o1.isDirectory() && !o2.isDirectory() )
			{
				return -1;
			}
			else if ( !o1.isDirectory() && o2.isDirectory() )
			{
				return 1;
			}
			else
				return o1.getName().toLowerCase( Locale.getDefault() ).compareTo( o2.getName().toLowerCase( Locale.getDefault() ) );
		}
	};

	/**
	 * Pairs a File with the drawable for its row. ArrayAdapter writes toString(), which is the
	 * bare file name, into text1.
	 */
	private static class FileItem {

		private final File file;
		private final int iconRes;
		private final FileExplorer explorer;

		public FileItem( FileExplorer explorer, File file, int iconRes )
		{
			this.explorer = explorer;
			this.file = file;
			this.iconRes = iconRes;
		}

		@Override
		public String toString()
		{
			return file.getName();
		}
	}

	/**
	 * The base adapter fills text1 from FileItem.toString(), and getView then adds the icon on the
	 * left of that text.
	 */
	private class FileItemAdapter extends ArrayAdapter<FileItem> {

		private final FileExplorer explorer;

		public FileItemAdapter( FileExplorer explorer, List<FileItem> objects )
		{
			super( explorer, android.R.layout.simple_list_item_1, android.R.id.text1, objects );
			this.explorer = explorer;
		}

		@Override
		public View getView( int position, View convertView, ViewGroup parent )
		{
			View view = super.getView( position, convertView, parent );
			TextView textView = (TextView)view.findViewById( android.R.id.text1 );
			// Reads the icon from explorer.items by position. This matches the adapter's own data
			// because the adapter is built over that same list in onCreate.
			textView.setCompoundDrawablesWithIntrinsicBounds( explorer.items.get( position ).iconRes, 0, 0, 0 );
			textView.setCompoundDrawablePadding( explorer.getResources().getDimensionPixelSize( R.dimen.dim_15 ) );
			return view;
		}
	}

	private EditText fileNameInput;
	private EditText dirNameInput;
	private File startDir;
	File currentDir;
	/**
	 * Stack of directories entered since the start. When it is not empty, its last element is
	 * currentDir, and navigateBack pops it.
	 */
	final List<File> traversedDirs = new ArrayList<File>();
	/**
	 * Kept in step with traversedDirs, so it is true exactly when the stack is empty. The back key
	 * dismisses the dialog only in that state.
	 */
	boolean firstLevel = true;

	ArrayAdapter<FileItem> adapter;
	/**
	 * Comes from the "is_import" extra and defaults to true. When false, the dialog gets the
	 * export title and the create buttons.
	 */
	boolean isImport;

	/**
	 * Backing list shared with the adapter. It is changed in place, so callers must call
	 * notifyDataSetChanged after refreshList.
	 */
	final List<FileItem> items = new ArrayList<FileItem>();

	/**
	 * Rebuilds items for currentDir but does not notify the adapter. onCreate skips the notify
	 * because the adapter has only just been built.
	 */
	void refreshList()
	{
		items.clear();

		if ( !isStorageMounted() )
		{
			items.add( new FileItem( this, sdCardUnavailable, R.drawable.ic_status_nok_48_black ) );
		}
		else
		{

			// The up row is left out only at the filesystem root "/".
			if ( !"/".equals( currentDir.getPath() ) )
			{
				items.add( new FileItem( this, upDirectory, R.drawable.directory_up ) );
			}

			if ( currentDir.exists() )
			{

				final String type = getIntent().getType();
				// The intent MIME type is mapped to an extension, for example "application/zip" to
				// "zip". The extension is null when no type was given or no mapping exists, and
				// then no file is filtered by name.
				final String extension = type == null ? null : MimeTypeMap.getSingleton().getExtensionFromMimeType( type );
				// filter files for extension provided
				File[] files = currentDir.listFiles( new FilenameFilter() {
					@Override
					public boolean accept( File dir, String filename )
					{
						File file = new File( dir, filename );
						// With extension "zip", "a.zip" and directory "docs" are kept, "a.txt" is
						// dropped and the hidden ".cache" is dropped. Entries that are neither a
						// file nor a directory are always dropped, and directories are never
						// filtered by extension.
						return ( extension == null || !file.isFile() || filename.endsWith( extension ) ) && ( file.isFile() || file.isDirectory() ) && !file.isHidden();
					}
				} );
				// listFiles returns null on an I/O error, and then only the up row is shown.
				if ( files != null )
				{
					// sort files
					Arrays.sort( files, FILE_COMPARATOR );
					for ( File file : files )
					{
						items.add( new FileItem( this, file, file.isDirectory() ? R.drawable.directory_icon : R.drawable.file_icon ) );
					}
				}
			}
		}

	}

	private boolean isStorageMounted()
	{
		String state = Environment.getExternalStorageState();
		// Read-only storage counts as mounted, so the listing still works there.
		return Environment.MEDIA_MOUNTED.equals( state ) || Environment.MEDIA_MOUNTED_READ_ONLY.equals( state );
	}

	final void showCreateDirectoryDialog()
	{

		AlertDialog.Builder builder = new AlertDialog.Builder( this );
		builder.setTitle( R.string.create_directory );
		View view = getLayoutInflater().inflate( R.layout.file_explorer_create, null );
		builder.setView( view );
		// The field keeps the input so that createDirectory can read it when OK is pressed.
		dirNameInput = (EditText)view.findViewById( R.id.file_explorer_edittext );

		builder.setPositiveButton( R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick( DialogInterface dialog, int which )
			{
				createDirectory();
			}
		} );
		builder.setNegativeButton( R.string.cancel, null );
		AlertDialog dialog = builder.create();

		dialog.show();
	}

	final void createDirectory()
	{
		// A null field or empty text silently does nothing.
		if ( dirNameInput != null && !StringUtils.isEmpty( dirNameInput.getText() ) )
		{
			File directory = new File( currentDir.getPath() + File.separator + dirNameInput.getText() );

			// create directory and navigate to directory created
			if ( directory.isDirectory() || directory.mkdir() )
			{
				// A name that already exists as a directory is entered too. Either way it is
				// pushed like a directory click.
				firstLevel = false;
				traversedDirs.add( directory );
				currentDir = directory;
				refreshList();
				adapter.notifyDataSetChanged();
			}
			else
			{
				// directory creation error, we inform the user...
				showError( getString( R.string.creating_directory_error ) );
			}
		}
	}

	final void showCreateFileDialog()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder( this );
		builder.setTitle( R.string.create_file );
		View view = getLayoutInflater().inflate( R.layout.file_explorer_create, null );
		builder.setView( view );
		fileNameInput = (EditText)view.findViewById( R.id.file_explorer_edittext );
		// Only the base name is entered, because confirmNewFile appends ".zip".
		fileNameInput.setText( "SmartPosInventoryExport" );

		builder.setPositiveButton( R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick( DialogInterface dialog, int which )
			{
				confirmNewFile();
			}
		} );
		builder.setNegativeButton( R.string.cancel, null );
		AlertDialog dialog = builder.create();

		dialog.show();
	}

	final void confirmNewFile()
	{
		if ( fileNameInput != null && !StringUtils.isEmpty( fileNameInput.getText() ) )
		{
			// Example: currentDir /sdcard with the default input gives
			// /sdcard/SmartPosInventoryExport.zip.
			File createdFile = new File( currentDir.getPath() + File.separator + fileNameInput.getText() + ".zip" );
			// An existing file is returned as it is, not overwritten, and is_new_file reports
			// !exists.
			boolean exists = createdFile.exists();
			if ( !exists )
			{
				try
				{
					// Only an IOException shows the error. The boolean that createNewFile returns
					// is not checked.
					createdFile.createNewFile();
				}
				catch ( IOException e )
				{
					showError( getString( R.string.creating_file_error ) );
					return;
				}
			}

			// provide results
			Intent resultIntent = new Intent();
			resultIntent.setData( Uri.fromFile( createdFile ) );
			resultIntent.putExtra( "is_new_file", !exists );

			setResult( RESULT_OK, resultIntent );
			finish();
		}
	}

	final void navigateBack()
	{
		// Precondition: the stack is not empty. It is reached only from the back key when
		// firstLevel is false. Example: start /sdcard, enter A, then B gives stack [A, B]. Back
		// leads to A, and back again empties the stack and returns to startDir.
		traversedDirs.remove( traversedDirs.size() - 1 );
		if ( traversedDirs.isEmpty() )
		{
			firstLevel = true;
			currentDir = startDir;
		}
		else
		{
			currentDir = traversedDirs.get( traversedDirs.size() - 1 );
		}
		refreshList();
		adapter.notifyDataSetChanged();
	}

	final void navigateToParent()
	{
		// The parent is pushed rather than popped, so back after Up returns to where Up was
		// pressed. Example: start /sdcard/Download, Up gives stack [/sdcard], and back then
		// restores /sdcard/Download. With no parent, nothing changes except the refresh.
		File parent = currentDir.getParentFile();
		if ( parent != null )
		{
			currentDir = parent;
			traversedDirs.add( currentDir );
			firstLevel = false;
		}
		refreshList();
		adapter.notifyDataSetChanged();
	}

	/**
	 * AlertDialog button handlers dismiss the dialog. Replacing the button views' click listeners
	 * in onShow, once the buttons exist, keeps the chooser open while the create dialogs appear.
	 */
	private void attachShowListener( final AlertDialog dialog )
	{
		// button listeners are replaced once shown so that clicks do not dismiss the dialog
		dialog.setOnShowListener( new DialogInterface.OnShowListener() {

			@Override
			public void onShow( DialogInterface dialogIface )
			{
				if ( !isImport )
				{

					// create file
					Button positiveButton = dialog.getButton( AlertDialog.BUTTON_POSITIVE );
					positiveButton.setOnClickListener( new View.OnClickListener() {
						@Override
						public void onClick( View v )
						{
							showCreateFileDialog();
						}
					} );

					// create directory
					Button neutralButton = dialog.getButton( AlertDialog.BUTTON_NEUTRAL );
					neutralButton.setOnClickListener( new View.OnClickListener() {
						@Override
						public void onClick( View v )
						{
							showCreateDirectoryDialog();
						}
					} );

					// set layout properties for create buttons
					LinearLayout.LayoutParams positiveParams = (LinearLayout.LayoutParams)positiveButton.getLayoutParams();
					LinearLayout.LayoutParams neutralParams = (LinearLayout.LayoutParams)neutralButton.getLayoutParams();

					// Weight 1 with MATCH_PARENT width makes the buttons share the button row
					// equally.
					positiveParams.weight = 1;
					neutralParams.weight = 1;

					positiveParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
					neutralParams.width = ViewGroup.LayoutParams.MATCH_PARENT;

				}

				// cancel button
				Button negativeButton = dialog.getButton( AlertDialog.BUTTON_NEGATIVE );
				negativeButton.setOnClickListener( new View.OnClickListener() {

					@Override
					public void onClick( View v )
					{
						// Dismissing runs the dismiss listener set in showChooserDialog, which
						// leaves the activity.
						dialog.dismiss();
					}
				} );

				// set layout properties for cancel button
				LinearLayout.LayoutParams negativeParams = (LinearLayout.LayoutParams)negativeButton.getLayoutParams();
				negativeParams.weight = 1;
				negativeParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
			}
		} );
	}

	private void addCreateButtons( final AlertDialog.Builder builder )
	{
		// create buttons - setting listener causes dismiss
		if ( isStorageMounted() )
		{
			// Null listeners here, because the real handlers are attached in attachShowListener
			// after the dialog is shown.
			builder.setPositiveButton( R.string.create_file, null );

			builder.setNeutralButton( R.string.create_directory, null );
		}
	}

	/**
	 * Opens a separate dialog over the chooser, and its OK closes only this error dialog.
	 */
	private void showError( String errorMsg )
	{
		AlertDialog.Builder builder = new AlertDialog.Builder( this );
		builder.setTitle( R.string.error_occurred );
		builder.setMessage( errorMsg );
		builder.setNegativeButton( R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick( DialogInterface dialog, int which )
			{
				dialog.dismiss();
			}
		} );
		AlertDialog errorDialog = builder.create();
		errorDialog.show();
	}

	protected void showChooserDialog()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder( this );

		// A listener must be passed so the dialog shows the adapter as a list. The real item
		// handling is set on the list view after show(), which keeps item clicks from closing the
		// dialog.
		builder.setAdapter( adapter, new DialogInterface.OnClickListener() {

			@Override
			public void onClick( DialogInterface dialog, int which )
			{
				// items listener is overridden after the dialog is shown
			}
		} );
		// Not cancelable, so back and outside touches do not dismiss the dialog. The key listener
		// below handles back instead.
		builder.setCancelable( false );
		builder.setNegativeButton( R.string.cancel, null );

		final AlertDialog dialog;

		if ( !isImport )
		{
			// export - title differs and create buttons are added
			builder.setTitle( R.string.choose_file_export );
			addCreateButtons( builder );
			dialog = builder.create();
		}
		else
		{
			builder.setTitle( R.string.choose_file_import );
			dialog = builder.create();
		}

		// attach listener
		attachShowListener( dialog );

		dialog.setOnDismissListener( new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss( DialogInterface dialog )
			{
				// dismissing the dialog leaves the activity
				onBackPressed();
			}
		} );

		dialog.setOnKeyListener( new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey( DialogInterface dialog, int keyCode, KeyEvent event )
			{
				// Only ACTION_UP is handled, so one back press acts once and not on both key down
				// and key up. Returning true consumes the key.
				if ( event.getAction() == KeyEvent.ACTION_UP && event.getKeyCode() == KeyEvent.KEYCODE_BACK )
				{
					if ( firstLevel )
					{
						// we are at first level - dismissing dialog
						dialog.dismiss();
					}
					else
					{
						// navigating back - one level up
						navigateBack();
					}
					return true;
				}
				return false;
			}
		} );
		dialog.show();

		// Set after show(), replacing the click handling the builder installed on the list.
		dialog.getListView().setOnItemClickListener( new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick( AdapterView<?> parent, View view, int position, long id )
			{
				// Positions match items because the adapter is backed by that list.
				File file = items.get( position ).file;

				if ( file == sdCardUnavailable )
				{
					return;
				}

				// Real directories are entered and pushed, keeping the stack and firstLevel in
				// step.
				if ( file.isDirectory() )
				{
					// navigating in file hierarchy - we go deeper
					firstLevel = false;
					traversedDirs.add( file );
					currentDir = file;
					refreshList();
					adapter.notifyDataSetChanged();
				}
				else if ( file == upDirectory )
				{
					// navigating in file hierarchy - we go to the parent directory
					navigateToParent();
				}
				else
				{
					// selection made - providing result back
					Intent resultIntent = new Intent();
					// Picking an existing file always reports is_new_file as false.
					resultIntent.putExtra( "is_new_file", false );
					resultIntent.setData( Uri.fromFile( file ) );
					setResult( RESULT_OK, resultIntent );
					finish();
				}
			}
		} );
	}

	/**
	 * Reached from a system back press or from the chooser's dismiss listener, and it ends the
	 * activity.
	 */
	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
		setResult( RESULT_CANCELED );
		finish();
	}

	@Override
	public void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		// set start state or restore state after recreation
		if ( savedInstanceState == null )
		{
			// initialization - setting state of activity
			String startDirStr = getIntent().getStringExtra( "start_dir" );
			// The default of true means an intent without this extra opens in import mode.
			isImport = getIntent().getBooleanExtra( "is_import", true );

			// Falls back to the external storage root when "start_dir" is missing or is not a
			// directory.
			if ( startDirStr == null || !new File( startDirStr ).isDirectory() )
			{
				currentDir = Environment.getExternalStorageDirectory();

			}
			else
			{
				currentDir = new File( startDirStr );
			}
			// startDir is where navigateBack returns once the stack empties.
			startDir = currentDir;
			firstLevel = true;

		}
		else
		{
			// Restores the keys written in onSaveInstanceState and rebuilds the stack from
			// absolute paths.
			currentDir = new File( savedInstanceState.getString( "path" ) );
			startDir = new File( savedInstanceState.getString( "startPath" ) );
			firstLevel = savedInstanceState.getBoolean( "firstLevel" );
			isImport = savedInstanceState.getBoolean( "isImport" );
			List<String> traversedDirsStr = savedInstanceState.getStringArrayList( "traversedDirs" );
			for ( String traversedDirStr : traversedDirsStr )
			{
				traversedDirs.add( new File( traversedDirStr ) );
			}
		}
		// initialize adapter - refresh items list
		adapter = new FileItemAdapter( this, items );
		refreshList();

		// show list
		showChooserDialog();
		Log.d( logTag, currentDir.getAbsolutePath() );
	}

	@Override
	protected void onSaveInstanceState( Bundle outState )
	{
		super.onSaveInstanceState( outState );
		// put activity state into bundle, to be restored after recreation
		outState.putString( "path", currentDir.getAbsolutePath() );
		outState.putString( "startPath", startDir.getAbsolutePath() );
		outState.putBoolean( "firstLevel", firstLevel );
		outState.putBoolean( "isImport", isImport );
		List<String> traversedDirsStr = new ArrayList<String>( traversedDirs.size() );
		for ( File path : traversedDirs )
		{
			traversedDirsStr.add( path.getAbsolutePath() );
		}
		// putStringArrayList needs an ArrayList, so the paths are copied into one.
		outState.putStringArrayList( "traversedDirs", new ArrayList<String>( traversedDirsStr ) );
	}

}
