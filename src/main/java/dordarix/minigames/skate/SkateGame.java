package dordarix.minigames.skate;

import zensatec.animation.AnimationPlayer;
import zensatec.animation.EventListener;
import zensatec.framework.GameManager;
import zensatec.framework.Widget;
import zensatec.framework.adventure.DialogBox;
import zensatec.image.RegionSheet;
import zensatec.resource.Drawable;
import zensatec.resource.ResourceManager;
import zensatec.util.Callback;
import zensatec.util.HashResourceMap;
import zensatec.util.ObjectList;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Minigame widget. The state field is 0 for the intro, 1 for play and 2 for the end; introStarted
 * turns true once the intro has been triggered and gates every player control.
 */
public final class SkateGame extends Widget implements EventListener // Minijogo de skate
{

	private Skater skater;
	private Backdrop backdrop;
	
	private ObstacleData obstacleData;
	private BuildingData    buildingData;
	
	private ObjectList      obstacles;
	private ObjectList      buildings;
	
	private int             obstacleIndex, buildingIndex;
	
	private Drawable windowSprite, doorSprite, brickSprite, manholeSprite, barrierSprite, trashcanSprite, pedestrianSprite, lampSprite;

	private int          lampX,buildingStep;
	
	private PowerMeter powerMeter;
	private HashResourceMap         messages;
	
	private DialogBox dialog;
	private AnimationPlayer portraitAnimation, introAnimation;
	
	private int elapsedTime;
	private int state;
	
	/* Estados: 0=Intro, 1=jogando, 2=fim */
	
	private boolean introStarted;
	private int variant;
	
	public SkateGame(Callback host, int variant) 
	{
		super(host);
		this.variant = variant;
	}

	public final void onStart()
	{
		int skyColor = 0x99FF, groundColor = 0x9900;
		if (variant == 1) { skyColor = 0x73BF; groundColor = 0x8000; }
		backdrop = new Backdrop(skyColor, groundColor);
		
		loadProgress = 1;
		
		skater = new Skater();
		
		RegionSheet sheet = ((RegionSheet)ResourceManager.get(2, "m1_bnk")); // Banco de imagens do minijogo
		powerMeter = new PowerMeter(sheet.getRegion("face"));
		
		String introName = (variant == 0) ? "m1a_intro" : "m1b_intro";
		
		HashResourceMap data = (HashResourceMap) ResourceManager.get(0, (variant == 0) ? "m1a_data" : "m1b_data");

		obstacleData = new ObstacleData(data.get("obstacles"));
		obstacleIndex  = 0;
		buildingData    = new BuildingData(data.get("buildings"));
		buildingIndex  = 0;
		
		introAnimation = new AnimationPlayer();
		introAnimation.load(introName);
		introAnimation.setListener(this);
		
		obstacles = new ObjectList();
		buildings = new ObjectList();
		
		loadProgress = 40;

		windowSprite    = loadSprite("window");
		doorSprite      = loadSprite("door");
		brickSprite     = loadSprite("bricks");
		loadProgress = 50;
		messages = (HashResourceMap) ResourceManager.get(0, "m_messages");
		portraitAnimation = new AnimationPlayer();
		portraitAnimation.load("conv_piernitro");
		loadProgress = 80;
		
		manholeSprite   = loadSprite("manhole");
		barrierSprite   = loadSprite("barrier");
		trashcanSprite  = loadSprite("trashcan");
		pedestrianSprite = loadSprite("pedestrian");
		lampSprite      = loadSprite("lamp");
		
		// Horizontal position of the lamp drawn at the middle line; it scrolls left and jumps back
		// to 300 once its right edge passes 0.
		lampX = 300;
		// Twice the window width, used both as the skater's starting speed and as the unit that
		// multiplies the data distances.
		buildingStep    = 2*windowSprite.getWidth();
		
		// x and y go in as the screen width and height.
		skater.reset(x, y, buildingStep);

		powerMeter.layout(x);
		backdrop.layout(x, y, skater.getBodyHeight());
		dialog = new DialogBox(3*x/4, 2*y/3);
		dialog.alignTo(x / 2, y / 2, 1, 4);
		dialog.setPortrait(portraitAnimation);
		dialog.setVisible(false);
		
		// Play starts at once, but onTick switches to the intro state after 1000 ms.
		state = 1;
		introStarted = false; 
		
		loadProgress = 100;
	}
	
	private static Drawable loadSprite(String name)
	{
		return ((RegionSheet)ResourceManager.get(2, "m1_bnk")).getRegion(name);
	}

	public final boolean handleKey(int key)
	{
		boolean consumed = false;
		// Jumping needs the play state and a started intro.
		if (key == Canvas.FIRE && state == 1) // sequência do salto
		{
			if(introStarted) 
			{
				skater.leap();
				consumed = true;
			}
		}
		if (dialog.isVisible())
		{
			// Overwrites any consumed flag set by the jump above.
			consumed = dialog.handleKey(key);
			// Key 8 on a visible dialog ends or resumes by state: in play (the game-over message)
			// it reports 1 to the host; in the intro it closes the dialog and resumes play; at the
			// end (the win message) it reports 0.
			if(key == Canvas.FIRE)
			{
				if(state == 1)
				{
					consumed = true;
					host.handle(this, 1, null);
				}
				else if(state == 0) 
				{
					consumed = true;
					state = 1;
					dialog.setVisible(false);
				}
				else if(state == 2)
				{
					consumed = true;
					host.handle(this, 0, null);
				}
			}
		}
		// Reads state after the dialog handling, so closing the intro dialog (state 0 becomes 1)
		// also counts as consumed.
		if(state == 1 && consumed) return true;
		return false;
	}

	private void steer()
	{
		if(state != 1) return;
		if (GameManager.isKeyDown(Canvas.LEFT)) // Movimento para a esquerda
		{
			if(introStarted) skater.brake();
		} 
		else if (GameManager.isKeyDown(Canvas.RIGHT)) // Movimento para a direita
		{
			if(introStarted) skater.accelerate();
		}

		// Changing lane while the lamp overlaps the skater makes it stumble when leaving the side
		// of midY its foot is on; return skips idle.
		if (GameManager.isKeyDown(Canvas.UP) && !skater.isAirborne()) // Movimento para cima
		{
			if(introStarted) skater.moveUp();
			if (isLampOverlapping() && (skater.getFootY() > skater.getMidY())) { skater.stumble(); return; } // Condição para colidir com o obstáculo
		} 
		else if (GameManager.isKeyDown(Canvas.DOWN) && !skater.isAirborne()) // Movimento para baixo
		{
			if(introStarted) skater.moveDown();
			if (isLampOverlapping() && (skater.getFootY() < skater.getMidY())) { skater.stumble(); return; } // Condição para colidir com o obstáculo
		} 
		else // Sequência básica
		{
			skater.idle();
		}

	}

	/**
	 * True when the skater's inset left edge lies inside the lamp, or the lamp's left edge lies
	 * between the inset left and right edges.
	 */
	private boolean isLampOverlapping()
	{
		return (((lampX < (skater.getX()+skater.getHitInset()) && (lampX+lampSprite.getWidth()) > (skater.getX()+skater.getHitInset()))) || 
				((((skater.getX() + skater.getSpriteWidth()) - skater.getHitInset()) > lampX) && ((skater.getX()+skater.getHitInset()) < lampX)));
	}

	public final void onTick(int elapsed) // Método obrigatório
	{
		Obstacle obs;
		Building bldg;
		switch(state)
		{
		case 0: // intro
			introAnimation.advance(elapsed);
			skater.tickAnimation(elapsed);
			break;
		case 1: // Gameplay
			elapsedTime += elapsed;
			// Runs only once, since introStarted is set here.
			if(elapsedTime > 1000 && !introStarted)
			{
				state = 0;
				introAnimation.play(1);
				introStarted = true;
			}
			// While a dialog shows, the scene is frozen.
			if (dialog.isVisible()) { dialog.advanceAnimation(elapsed); return; } // Se tiver uma mensagem não permitirá as ações de baixo

			steer();

			spawnBuilding();
			spawnObstacle();

			skater.update(elapsed);

			lampX = (lampX + lampSprite.getWidth() > 0) ? (lampX - skater.getSpeedDelta()) : 300;

			for (int i = 0; i < obstacles.size(); i++) // Desloca os obstáculos conforme a velocidade do skatista
			{
				obs = (Obstacle)obstacles.get(i);
				obs.shift(skater.getSpeedDelta());
			}

			for (int i = 0; i < buildings.size(); i++) // Desloca os objetos do fundo conforme a velocidade do skatista
			{
				bldg = (Building)buildings.get(i);
				bldg.shift(skater.getSpeedDelta());
			}


			for (int i = 0; i < obstacles.size(); i++)
			{
				obs = (Obstacle)obstacles.get(i);
				if (skater.collidesWith(obs)) // Checa se o skatista colidiu
				{
					skater.stumble();
				}
			}

			for (int i = 0; i < obstacles.size(); i++) // Remove o obstáculo no momento em que ele saiu totalmente da tela
			{
				obs = (Obstacle)obstacles.get(i);
				if (obs.getX() <= -obs.getWidth()) 
				{
					obstacles.removeAt(i);
				}
			}

			for (int i = 0; i < buildings.size(); i++) // Remove o objeto ao fundo no momento em que ele saiu totalmente da tela
			{
				bldg = (Building)buildings.get(i);
				if (bldg.getX() <= -bldg.getWidth())
				{
					buildings.removeAt(i);
				}
			}

			powerMeter.setPower(skater.getEnergy()); // Atualiza a barra de energia

			// State stays 1, so key 8 on this message reports 1 to the host.
			if (skater.getEnergy() <= 0) // Mostra a mensagem de fim caso não tenha mais energia
			{
				showMessage(messages.get("skate_game_over"));
				return;
			}

			// The last piece of the data is never parsed, so reaching count - 1 means every real
			// record has spawned.
			if (obstacleIndex >= (obstacleData.getCount() - 1)) // Altera o estado após se ter atingido a regra de progresso
			{
				showMessage(messages.get("skate_win"));
				state = 2;
			}
		}
	}

	/**
	 * Spawns at most one obstacle per tick, at the right screen edge, once the distance at that
	 * edge reaches the record's distance times buildingStep. Example: distance 10, buildingStep
	 * 40, so it spawns once skater distance + screen width ≥ 400.
	 */
	private void spawnObstacle()
	{
		int distance   = skater.getDistance() + x;
		int lowY       = skater.getLowY();
		int groundY    = skater.getGroundY();

		Drawable sprite;
		int type, laneY;
		if (obstacleIndex < (obstacleData.getCount() - 1) && distance >= (obstacleData.getDistance(obstacleIndex) * buildingStep)) // Finaliza no último obstáculo da lista
		/*            |----------------- Progresso do obstáculo --------------------|       */
		{
			type = obstacleData.getType(obstacleIndex); // Tipo do obstáculo
			// Lane 0 rests the obstacle's bottom on lowY, any other value on groundY.
			laneY = (obstacleData.getLane(obstacleIndex) == 0) ? lowY : groundY; // Faixa do obstáculo

			sprite = null;
			// Type must be 0 to 3, because sprite is dereferenced right after.
			switch (type)
			{
			case 0: sprite = manholeSprite;    break;
			case 1: sprite = barrierSprite;    break;
			case 2: sprite = trashcanSprite;   break;
			case 3: sprite = pedestrianSprite; break;
			}
			obstacles.add(new Obstacle(laneY - sprite.getHeight(), sprite, x));
			obstacleIndex++;
		}
	}

	/**
	 * Same trigger as spawnObstacle, using each record's start.
	 */
	private void spawnBuilding()
	{
		int distance   = skater.getDistance() + x;
		int bodyHeight = skater.getBodyHeight();

		if (buildingIndex < (buildingData.getCount() - 1) && distance >= (buildingData.getStart(buildingIndex) * buildingStep)) // Progresso do objeto de fundo
		{
			int windowCount = buildingData.getWindowCount(buildingIndex);
			int doorColumn  = buildingData.getDoorColumn(buildingIndex);
			int colorIndex  = buildingData.getColor(buildingIndex);
			buildings.add(new Building(windowCount, colorIndex, doorColumn, bodyHeight, x, y, doorSprite, windowSprite, brickSprite));

			buildingIndex++;
		}
	}

	public final void render(Graphics g) // Desenha os elementos na tela
	{
		g.setColor(0x0);
		g.fillRect(0, 0, this.x, this.y);

		backdrop.paint(g);

		for (int i = 0; i < buildings.size(); i++)  // Mostra os objetos do fundo
		{
			Building object = (Building)buildings.get(i);
			object.paint(g);
		}

		// Obstacles whose bottom is above the skater's foot are drawn before it and the rest
		// after, so the nearer lane overlaps the farther one.
		for (int i = 0; i < obstacles.size(); i++) // Mostra os obstáculos que ficam atrás do personagem, com o intuito de dar profundidade
		{
			Obstacle obstacle = (Obstacle)obstacles.get(i);
			if (obstacle.getBottom() < this.skater.getFootY()) 
			{
				obstacle.paint(g);
			}
		}

		// The lamp stands on midY, behind the skater on the lower lane and in front of it on the
		// upper one.
		if (this.skater.getFootY() > this.skater.getMidY() && lampX < this.x) // Desenha a lampada no fundo do personagem
		{
			lampSprite.draw(g, lampX, this.skater.getMidY() - lampSprite.getHeight());
		}

		this.skater.paint(g); // Desenha o skatista na tela

		if (this.skater.getFootY() < this.skater.getMidY() && lampX < this.x) // Desenha a lampada na frente do personagem
		{
			lampSprite.draw(g, lampX, this.skater.getMidY() - lampSprite.getHeight());
		}

		for (int i = 0; i < obstacles.size(); i++) // Desenha os obstáculos na frente do personagem
		{
			Obstacle obstacle = (Obstacle)obstacles.get(i);
			if (obstacle.getBottom() >= this.skater.getFootY())
			{
				obstacle.paint(g); 
			}
		}

		if(state == 0)
		{
			introAnimation.draw(g, 0, skater.getMidY() - introAnimation.getHeight() / 3);
		}
		else if(introStarted)
		{
			powerMeter.paint(g);
		}
		
		if(dialog.isVisible())
		{
			dialog.paint(g);
		}
	}

	public final void release() 
	{
		portraitAnimation.dispose();
		introAnimation.dispose();
		skater.stopAnimation();
	}

	public final void onEvent(String name, String data, int i, int j) // EventListener
	{
		// Any animation event during the intro shows the intro message; key 8 then returns to
		// play.
		if(state == 0)
		{
			showMessage(messages.get((variant == 0) ? "skate_intro_1" : "skate_intro_2"));
		}
	}
	
	private void showMessage(String msg)
	{
		dialog.setVisible(true);
		dialog.setText(msg);
		setKeyDelay(200);
	}
}
