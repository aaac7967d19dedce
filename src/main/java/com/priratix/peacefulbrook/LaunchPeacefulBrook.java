/*
 * Builds a JavaFX window of sliders that drive a SoundHandler and starts the sound once the window
 * is up. Each ScrollBar listener turns the slider position into a 0.0 to 1.0 value, sends it to
 * the handler for one track (brook, campfire, frogs, crickets or bells) and updates the matching
 * label. Most sliders are set to 50 after their listener is attached, so the handler gets its
 * starting values before sh.start is called. A ComboBox sends a transpose value for the chimes,
 * and closing the window stops the handler before the stage closes.
 */
package com.priratix.peacefulbrook;

import java.io.IOException;

import javafx.application.Application;
import javafx.beans.value.ObservableValue;
import javafx.geometry.HPos;
import javafx.geometry.Insets;
import javafx.geometry.Orientation;
import javafx.scene.Group;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.ScrollBar;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.stage.Stage;

import javax.sound.sampled.UnsupportedAudioFileException;

/**
 * Peaceful Brook
 * a realtime composition
 */


public class LaunchPeacefulBrook extends Application {

	/**
	 * Created in start before any listener is attached, because the setValue calls below already
	 * fire listeners that use it; closeWindow also relies on it.
	 */
	SoundHandler sh;
	Stage primaryStage;
	
	public static void main(String[] args) {
		// Application.launch creates an instance of this class and calls start on the JavaFX
		// application thread.
		launch(args);
	}
	
	@Override
	public void start(Stage primaryStage) throws UnsupportedAudioFileException, IOException {

		this.primaryStage = primaryStage;
		primaryStage.setTitle("Peaceful Brook");
		Group root = new Group();
		Scene scene = new Scene(root, 425, 250);
		// The stylesheet is looked up next to this class; if it is missing, getResource returns
		// null and toExternalForm throws.
		scene.getStylesheets().add(getClass().getResource("style.css").toExternalForm());
		
		// Has to exist before the setValue calls below, since each of them fires a listener that
		// calls into sh.
		sh = new SoundHandler();
		
        Label lblLoudness = new Label("Loudness");
        Label lblIntensity = new Label("Entities/Events");
        int minVolumeLabelSize = 32;
		
        Label lblBrook = new Label("Brook");
		Label lblBrookVolume = new Label();
		lblBrookVolume.setMinSize(minVolumeLabelSize, 10);
		ScrollBar sbBrookVolume = new ScrollBar();
		sbBrookVolume.setOrientation(Orientation.HORIZONTAL);
		sbBrookVolume.valueProperty().addListener(
			     (ObservableValue<? extends Number> observable, 
			     Number oldValue, Number newValue) -> {
			    	 // ScrollBar's default range is 0 to 100, so a value of 37.6 becomes 37, which
			    	 // is sent as 0.37.
			    	 sh.updateVolume(SoundHandler.Track.BROOK, newValue.intValue() / 100.0f); 
			    	 lblBrookVolume.setText(String.valueOf(newValue.intValue() / 100.0f));
			    });
		
		// This fires the listener, because the value moves from the default 0, so BROOK gets 0.5
		// before sh.start; the label is then set directly as well.
		sbBrookVolume.setValue(50);
		lblBrookVolume.setText("0.5");		

		
        Label lblCampfire = new Label("Campfire");		
		Label lblCampfireVolume = new Label();
		lblCampfireVolume.setMinSize(minVolumeLabelSize, 10);
		ScrollBar sbCampfireVolume = new ScrollBar();
		sbCampfireVolume.setOrientation(Orientation.HORIZONTAL);
		sbCampfireVolume.valueProperty().addListener(
			     (ObservableValue<? extends Number> observable, 
			     Number oldValue, Number newValue) -> {
			    	 sh.updateVolume(SoundHandler.Track.CAMPFIRE, newValue.intValue() / 100.0f); 
			    	 lblCampfireVolume.setText(String.valueOf(newValue.intValue() / 100.0f));
			    });
		sbCampfireVolume.setValue(50);
		lblCampfireVolume.setText("0.5");		
		

        Label lblFrog = new Label("Frogs");
        lblFrog.setMinSize(20, 10);
		Label lblFrogVolume = new Label();
		lblFrogVolume.setMinSize(minVolumeLabelSize, 10);
		Label lblFrogIntensity = new Label();		
		ScrollBar sbFrogVolume = new ScrollBar();
		sbFrogVolume.setOrientation(Orientation.HORIZONTAL);
		sbFrogVolume.valueProperty().addListener(
			     (ObservableValue<? extends Number> observable, 
			     Number oldValue, Number newValue) -> {
			    	 sh.updateVolume(SoundHandler.Track.FROGS, newValue.intValue() / 100.0f); 
			    	 lblFrogVolume.setText(String.valueOf(newValue.intValue() / 100.0f));
			    });
		ScrollBar sbFrogIntensity = new ScrollBar();
		sbFrogIntensity.setOrientation(Orientation.HORIZONTAL);
		sbFrogIntensity.valueProperty().addListener(
			     (ObservableValue<? extends Number> observable, 
			     Number oldValue, Number newValue) -> {
			    	 // Intensity uses the same 0.0 to 1.0 scaling as volume.
			    	 sh.updateIntensity(SoundHandler.Track.FROGS, newValue.intValue() / 100.0f); 
			    	 lblFrogIntensity.setText(String.valueOf(newValue.intValue() / 100.0f));
			    });
		sbFrogVolume.setValue(50);
		lblFrogVolume.setText("0.5");
		sbFrogIntensity.setValue(50);
		lblFrogIntensity.setText("0.5");		

		
        Label lblCricket = new Label("Crickets");
		Label lblCricketVolume = new Label();
		lblCricketVolume.setMinSize(minVolumeLabelSize, 10);
		Label lblCricketIntensity = new Label();
		ScrollBar sbCricketVolume = new ScrollBar();
		sbCricketVolume.setOrientation(Orientation.HORIZONTAL);
		sbCricketVolume.valueProperty().addListener(
			     (ObservableValue<? extends Number> observable, 
			     Number oldValue, Number newValue) -> {
			    	 sh.updateVolume(SoundHandler.Track.CRICKETS, newValue.intValue() / 100.0f); 
			    	 lblCricketVolume.setText(String.valueOf(newValue.intValue() / 100.0f));
			    });
		ScrollBar sbCricketIntensity = new ScrollBar();
		sbCricketIntensity.setOrientation(Orientation.HORIZONTAL);
		sbCricketIntensity.valueProperty().addListener(
			     (ObservableValue<? extends Number> observable, 
			     Number oldValue, Number newValue) -> {
			    	 // Example: 0 to 24 show 1 voice, 60 shows 1 + 2 = 3, and 100 would give 5 but
			    	 // is capped at 4.
			    	 sh.updateIntensity(SoundHandler.Track.CRICKETS, newValue.intValue() / 100.0f); 
			    	 // shows the number of cricket voices, 1 to 4
			    	 lblCricketIntensity.setText(String.valueOf(
			    			 Math.min(4, 1 + newValue.intValue() / 25)));
			    });			
		sbCricketVolume.setValue(50);
		lblCricketVolume.setText("0.5");
		sbCricketIntensity.setValue(50);
		// "3" matches the listener's formula for 50, which is 1 + 50 / 25.
		lblCricketIntensity.setText("3");		

	
        Label lblBell = new Label("Windchime");
        lblBell.setMinSize(20, 10);
		Label lblBellVolume = new Label();
		lblBellVolume.setMinSize(minVolumeLabelSize, 10);
		Label lblBellIntensity = new Label();
		ScrollBar sbBellVolume = new ScrollBar();
		sbBellVolume.setOrientation(Orientation.HORIZONTAL);
		sbBellVolume.valueProperty().addListener(
			     (ObservableValue<? extends Number> observable, 
			     Number oldValue, Number newValue) -> {
			    	 sh.updateVolume(SoundHandler.Track.BELLS, newValue.intValue() / 100.0f); 
			    	 lblBellVolume.setText(String.valueOf(newValue.intValue() / 100.0f));
			    });
		ScrollBar sbBellIntensity = new ScrollBar();
		sbBellIntensity.setOrientation(Orientation.HORIZONTAL);
		sbBellIntensity.valueProperty().addListener(
			     (ObservableValue<? extends Number> observable, 
			     Number oldValue, Number newValue) -> {
			    	 sh.updateIntensity(SoundHandler.Track.BELLS, newValue.intValue() / 100.0f); 
			    	 lblBellIntensity.setText(String.valueOf(newValue.intValue() / 100.0f));
			    });
		sbBellVolume.setValue(50);
		lblBellVolume.setText("0.5");
		sbBellIntensity.setValue(50);
		lblBellIntensity.setText("0.5");		

		
		Label lblTranspose = new Label("Transpose");
		ComboBox<Integer> transpose = new ComboBox<>();
		transpose.getItems().addAll(
		    -12, -11, -10, -9, -8, -7, -6, -5, -4, -3, -2, -1, 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12		    
		);
		// The chosen integer, from -12 to 12, goes straight to setChimePitches; setting the value
		// to 0 after the handler is attached also fires it once, since ComboBox fires its action
		// when the value changes.
		transpose.setOnAction(event -> sh.setChimePitches(transpose.getValue()));
		transpose.setValue(0);
		HBox transposeBox = new HBox(8);
		transposeBox.getChildren().addAll(lblTranspose, transpose);
		
		// Sends the close request through closeWindow so that the sound handler is stopped as
		// well.
		primaryStage.setOnCloseRequest(event -> closeWindow());
		
		
		Label lblMasterVolume = new Label("Master Volume");
		ScrollBar sbMasterVolume = new ScrollBar();
		sbMasterVolume.setOrientation(Orientation.HORIZONTAL);
		sbMasterVolume.valueProperty().addListener((ObservableValue<? extends Number> observable, 
				Number oldValue, Number newValue) -> {
					// There is no setValue call for this slider, so updateMasterVolume is first
					// called only when the user moves it; the value arrives as a Double and is
					// scaled to 0.0 to 1.0.
					sh.updateMasterVolume((Double)newValue / 100.0);
				});		
		
		
		
		GridPane grid = new GridPane();
		grid.setPadding(new Insets(10));
		grid.setVgap(10);
		grid.setHgap(10);
		
		// Columns: 0 for track names, 1 for loudness sliders, 2 for loudness values, 3 for
		// intensity sliders and 4 for intensity values.
		grid.add(lblLoudness, 1, 0);
		grid.add(lblIntensity, 3, 0);	
		grid.addRow(1, lblBrook, sbBrookVolume, lblBrookVolume);	
		grid.addRow(2, lblCampfire, sbCampfireVolume, lblCampfireVolume);		
		grid.addRow(3, lblFrog, sbFrogVolume, lblFrogVolume, sbFrogIntensity, lblFrogIntensity);
		grid.addRow(4, lblCricket, sbCricketVolume, lblCricketVolume, sbCricketIntensity, lblCricketIntensity);
		grid.addRow(5, lblBell, sbBellVolume, lblBellVolume, sbBellIntensity, lblBellIntensity);
		grid.add(transposeBox, 1, 6);
		grid.addRow(7, lblMasterVolume, sbMasterVolume);
		
		
		// Lets the transpose label and box span the loudness slider and value columns.
		GridPane.setColumnSpan(transposeBox, 2);	
		GridPane.setHalignment(lblLoudness, HPos.CENTER);
		GridPane.setHalignment(lblIntensity, HPos.CENTER);		
		GridPane.setHalignment(lblBrook, HPos.RIGHT);
		GridPane.setHalignment(lblCampfire, HPos.RIGHT);
		GridPane.setHalignment(lblFrog, HPos.RIGHT);
		GridPane.setHalignment(lblCricket, HPos.RIGHT);
		GridPane.setHalignment(lblBell, HPos.RIGHT);		
		GridPane.setHalignment(lblBrookVolume, HPos.CENTER);	
		GridPane.setHalignment(lblCampfireVolume, HPos.CENTER);		
		GridPane.setHalignment(lblFrogVolume, HPos.CENTER);
		GridPane.setHalignment(lblFrogIntensity, HPos.CENTER);
		GridPane.setHalignment(lblCricketVolume, HPos.CENTER);
		GridPane.setHalignment(lblCricketIntensity, HPos.CENTER);
		GridPane.setHalignment(lblBellVolume, HPos.CENTER);
		GridPane.setHalignment(lblBellIntensity, HPos.CENTER);
		
		// Widths are given as percentages of the grid width, as listed below.
		ColumnConstraints col0 = new ColumnConstraints();
		col0.setPercentWidth(20);
		ColumnConstraints col1 = new ColumnConstraints();
		col1.setPercentWidth(27);
		ColumnConstraints col2 = new ColumnConstraints();
		col2.setPercentWidth(8);
		ColumnConstraints col3 = new ColumnConstraints();
		col3.setPercentWidth(27);
		ColumnConstraints col4 = new ColumnConstraints();
		col4.setPercentWidth(18);
		grid.getColumnConstraints().addAll(col0, col1, col2, col3);
		
		root.getChildren().add(grid);
		primaryStage.setScene(scene);
		primaryStage.show();
		
		// Called last, after every track has its starting volume and intensity and the stage is
		// showing.
		sh.start();
	}

    /**
     * Stops the sound handler before the stage closes.
     */
    private void closeWindow() {
        sh.stop();
        primaryStage.close();
    }
}
