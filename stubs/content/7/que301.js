[
 {
  "que": "Which of these is a non-reducing sugar?",
  "c1": "Glucose",
  "c2": "Maltose",
  "c3": "Lactose",
  "c4": "Sucrose",
  "tag": "",
  "hint": "Its glycosidic bond joins both reducing ends.",
  "exp": "In sucrose the anomeric carbons of glucose and fructose are linked, so it has no free reducing group.",
  "ans": "Sucrose",
  "qid": 1051
 },
 {
  "que": "The light reactions of photosynthesis take place in the",
  "c1": "Thylakoid membranes",
  "c2": "Stroma",
  "c3": "Cytoplasm",
  "c4": "Mitochondrial matrix",
  "tag": "",
  "hint": "Photosystems sit in these membranes.",
  "exp": "Light reactions (photolysis, ATP and NADPH formation) occur on thylakoids.\\nThe Calvin cycle runs in the stroma.",
  "ans": "Thylakoid membranes",
  "qid": 1052
 },
 {
  "que": "The dimensional formula of force is",
  "c1": "[MLT^-2]",
  "c2": "[ML^2T^-2]",
  "c3": "[MLT^-1]",
  "c4": "[ML^-1T^-2]",
  "tag": "",
  "hint": "F = ma",
  "exp": "Mass [M] x acceleration [LT^-2] = [MLT^-2].",
  "ans": "[MLT^-2]",
  "qid": 1053
 },
 {
  "que": "The number of chromosomes in a human gamete is",
  "c1": "46",
  "c2": "23",
  "c3": "22",
  "c4": "44",
  "tag": "",
  "hint": "Gametes are haploid.",
  "exp": "Meiosis halves 46 (2n) to 23 (n).",
  "ans": "23",
  "qid": 1054
 },
 {
  "que": "The acceleration due to gravity at the centre of the Earth is",
  "c1": "9.8 m/s^2",
  "c2": "Infinite",
  "c3": "Zero",
  "c4": "4.9 m/s^2",
  "tag": "",
  "hint": "g falls with depth as g(1 - d/R).",
  "exp": "At d = R, g = g(1 - 1) = 0.",
  "ans": "Zero",
  "qid": 1055
 }
]
